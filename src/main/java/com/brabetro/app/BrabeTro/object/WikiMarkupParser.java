/*
 * Converts wiki markup text into an HTML string in a single forward pass over the input. parse()
 * reads the character under the cursor that ParseSupport provides and hands it to a handler. The
 * handler may advance the cursor over a whole construct and returns that construct's HTML, which
 * is appended to htmlContent. Constructs that stay open across characters, such as paragraphs,
 * styles, headings, list levels, table parts and pre blocks, are pushed on one shared TokenStack.
 * Handlers open and close them, and each newline calls reduceTokenStack() to close the ones that
 * end at the end of a line. Callers build the parser, call parse(), then read getHtmlContent().
 */
package com.brabetro.app.BrabeTro.object;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brabetro.app.BrabeTro.R;

/**
 * Every handler leaves the cursor on the last character it consumed, so the moveToNextChar() in
 * parse()'s loop steps past the whole construct and the next iteration starts on fresh text.
 */
public class WikiMarkupParser extends ParseSupport {

    /*
    token codes on the stack:
    0 section heading, 1 bold, 2 italic, 3 dd, 4 dt, 5 unordered list, 6 ordered list,
    7 table, 8 caption, 9 table header, 10 table row, 11 table data, 12 paragraph,
    13 preformatted block, 14 <pre> element
     */

    private static final String TAG = "WikiMarkupParser";

    //external state
    private Context mContext;

    //internal state
    private TokenStack mStack;

    //generated html content
    private StringBuilder htmlContent;

    /**
     * The stack and output start empty, so the first ordinary character at the start of the text
     * opens a paragraph.
     */
    public WikiMarkupParser(Context context,String toParse) {
        super(toParse);
        this.mContext = context;
        mStack= new TokenStack();
        htmlContent = new StringBuilder();
    }

    /**
     * The text chunk is analyzed character by character through an index; the current
     * character selects the method that handles the construct starting there.
     * isNextChar() and isPreviousChar() look around without advancing the index.
     * Open constructs are kept on the token stack so that they can be closed later.
     */

    public void parse() {
        // The do-while reads currentChar() before it tests for more input, so an empty string must
        // be rejected here; it leaves htmlContent empty.
        if (!toParse.isEmpty()) {
            do {
                switch (currentChar()) {
                    // The newline itself is never copied to the output; it only closes constructs.
                    // For example "Hi\nthere\n" gives "<p>Hi</p><p>there</p>", because the 't'
                    // follows a newline with an empty stack and so opens a second paragraph.
                    case '\n':
                        htmlContent.append(reduceTokenStack());
                        break;

                    // Only the empty-stack test guards this, not the start of the line, so a style
                    // run at any point with nothing open still starts a paragraph before the <b>
                    // or <i>.
                    case '\'':
                        if (mStack.empty()) {
                            mStack.push(TokenStack.TOKEN_PARAGRAPH);
                            htmlContent.append("<p>");
                        }
                        htmlContent.append(parseFontStyle());
                        break;

                    // Both characters go to parseTable, which decides whether they are table
                    // markup; a '!' that is not at the start of a line is echoed as text.
                    case '|':
                    case '!':
                        htmlContent.append(parseTable());
                        break;

                    // A lone '=' comes back unchanged, so text such as "a=b" is not taken as a
                    // heading.
                    case '=':
                        htmlContent.append(parseSectionHeader());
                        break;

                    // Each of these counts as a list marker only at the start of a line; parseList
                    // echoes it anywhere else.
                    case ';':
                    case ':':
                    case '#':
                    case '*':
                        htmlContent.append(parseList());
                        break;

                    // At the start of a line this opens a preformatted block, or keeps indentation
                    // inside a <pre>/<source> element; in the middle of a line the character is
                    // copied.
                    case ' ':
                    case '\t':
                        htmlContent.append(parsePreformattedWikiBlock());
                        break;

                    // A single '[' is an external link; "[[" is handed on by parseLink to
                    // parseWikiLink.
                    case '[':
                        htmlContent.append(parseLink());
                        break;

                    case '<':
                        htmlContent.append(parseTag());
                        break;

                    // "{|" starts a table and "{{" a template; a lone '{' is echoed.
                    case '{':
                        htmlContent.append(parseTempleate());
                        break;

                    // Inside an open list item, cell or heading the character is simply appended;
                    // only text that starts a line with nothing open gets a new paragraph.
                    default:
                        if (isStartOfLine() && mStack.empty()) {
                            mStack.push(TokenStack.TOKEN_PARAGRAPH);
                            htmlContent.append("<p>");
                        }
                        htmlContent.append(currentChar());
                }
            } while (moveToNextChar());
        }
    }

    /**
     * Closes the constructs placed on the top of the stack at a newline.
     *
     * @return the closing tags
     */

    private StringBuilder reduceTokenStack() {
        // Only the top token is examined. The list cases may recurse, so one newline can unwind
        // several mixed list levels.
        StringBuilder sBuilder = new StringBuilder();
        switch (mStack.top()) {
            case TokenStack.TOKEN_PARAGRAPH:
                mStack.pop();
                sBuilder.append("</p>");
                break;
            // When the next line continues a list with ':', '#' or '*', nothing is closed here and
            // parseList compares the levels. Otherwise every consecutive unordered level is
            // closed. If an ordered list or description is then on top, the recursion closes it
            // with the same lookahead. For example, stack [ol, ul] followed by a plain line gives
            // "</span></li></ul></li></ol>".
            case TokenStack.TOKEN_UNORDERED_LIST_ITEM:
                if (!isNextChar(':') && !isNextChar('#') && !isNextChar('*')) {
                    do {
                        mStack.pop();
                        sBuilder.append("</span></li></ul>");
                    } while (mStack.top() == TokenStack.TOKEN_UNORDERED_LIST_ITEM);
                }
                if (mStack.top() == TokenStack.TOKEN_ORDERED_LIST_ITEM
                        || mStack.top() == TokenStack.TOKEN_DEFINITION_DESCRIPTION)
                    sBuilder.append(reduceTokenStack());
                break;

            // Same as the unordered case, mirrored: consecutive ordered levels close first, then a
            // differing list type below is unwound by recursion.
            case TokenStack.TOKEN_ORDERED_LIST_ITEM:
                if (!isNextChar('#') && !isNextChar('*') && !isNextChar(':')) {
                    do {
                        mStack.pop();
                        sBuilder.append("</li></ol>");
                    } while (mStack.top() == TokenStack.TOKEN_ORDERED_LIST_ITEM);

                }
                if (mStack.top() == TokenStack.TOKEN_UNORDERED_LIST_ITEM
                        || mStack.top() == TokenStack.TOKEN_DEFINITION_DESCRIPTION)
                    sBuilder.append(reduceTokenStack());
                break;

            // A description level closes unless the next line continues a list, then any ordered
            // or unordered level under it is closed by recursion.
            case TokenStack.TOKEN_DEFINITION_DESCRIPTION:
                if (!isNextChar(':') && !isNextChar('#') && !isNextChar('*')) {
                    do {
                        mStack.pop();
                        sBuilder.append("</dd></dl>");
                    } while (mStack.top() == TokenStack.TOKEN_DEFINITION_DESCRIPTION);
                }
                if (mStack.top() == TokenStack.TOKEN_ORDERED_LIST_ITEM
                        || mStack.top() == TokenStack.TOKEN_UNORDERED_LIST_ITEM)
                    sBuilder.append(reduceTokenStack());
                break;
            // Only the single term closes here, with no loop. When the next line starts with ':'
            // the term stays open so that parseList can turn it into "</dt><dd>".
            case TokenStack.TOKEN_DEFINITION_TERM:
                if (!isNextChar(':') && !isNextChar('#') && !isNextChar('*')) {
                    mStack.pop();
                    sBuilder.append("</dt></dl>");
                }
                if (mStack.top() == TokenStack.TOKEN_ORDERED_LIST_ITEM
                        || mStack.top() == TokenStack.TOKEN_UNORDERED_LIST_ITEM)
                    sBuilder.append(reduceTokenStack());
                break;

            // Cells and captions end at the end of their line. The row and table tokens beneath
            // them stay, so the next line's '|' or '!' continues the same row.
            case TokenStack.TOKEN_TABLE_HEADER:
                mStack.pop();
                sBuilder.append("</th>");
                break;
            case TokenStack.TOKEN_TABLE_COLUMN:
                mStack.pop();
                sBuilder.append("</td>");
                break;
            case TokenStack.TOKEN_TABLE_CAPTION:
                mStack.pop();
                sBuilder.append("</caption>");
                break;
            // The token stays until the closing tag is handled in parseTag; each line break inside
            // becomes <br />. A newline right after '>', such as the one ending the opening
            // "<pre>" line, adds none.
            case TokenStack.TOKEN_SYNTAX_HIGHLIGHTING:
                if (!isPreviousChar('>')) sBuilder.append("<br />");
                break;
            // A space-indented line forms its own block: " a\n b\n" gives
            // "<pre>a</pre><pre>b</pre>", because each leading space pushes the token and each
            // newline pops it.
            case TokenStack.TOKEN_PREFORMATTED_BLOCK:
                mStack.pop();
                sBuilder.append("</pre>");
                break;
            // Bold, italic, headings, rows and tables are not closed by a newline; their own
            // markup closes them.
            default:
                break;
        }
        return sBuilder;
    }

    /**
     * Changes Templates.
     *
     */
    private StringBuilder parseTempleate() {
        // parseTempleate returns an empty builder for a template it does not recognise, so that
        // whole "{{...}}" is dropped from the output.
        StringBuilder sBuilder = new StringBuilder();
        if (isNextChar('|')) {
            sBuilder = sBuilder.append(parseTable());
        } else if (isNextChar('{')) {
            // The content begins after the two opening braces. For "{{esd}}" at position 0, pStart
            // is 2; the loop stops on the last '}' at 6, and cut(2, 5) yields "esd".
            int pStart = cPosition() + 2;
            int nBraces = 0;
            // Braces are counted so that nested templates such as "{{a{{b}}c}}" end only at the
            // outer pair. If the count never returns to zero, the loop ends when the text runs
            // out.
            do {
                switch (currentChar()) {
                    case '{':
                        nBraces++;
                        break;

                    case '}':
                        nBraces--;
                        break;

                    default:
                        break;
                }
            } while (nBraces != 0 && moveToNextChar());
            int pEnd = cPosition();
            String template = cut(pStart, pEnd - 1);
            Log.d(TAG, "Template: " + template);
            // The choice rests on the character after the closing braces: a following digit gives
            // ".", anything else gives a space.
            if (template.equals("esd")) {
                if (isNextDigit()) sBuilder.append(".");
                else sBuilder.append(" ");
            } else if(template.contains("<math>")){
                // The parameters are split on '|' and scanned until one contains "<math>". For
                // "f|a|<math>x</math>" the first pass takes "a" (start 2, end 3). The second
                // starts at 4, finds no further pipe, so it uses the length as the end and selects
                // "<math>x</math>".
                int start = 0,end;
                String str;
                do {
                start = template.indexOf("|",start)+1;
                end = template.indexOf("|", start);
                if (end == -1) end = template.length();
                str = template.substring(start, end);
                }while(!str.contains("<math>"));
                // The nested parser has its own stack and output, so its open and close state
                // cannot mix with this one's; it shares only the context used for resources.
                WikiMarkupParser wikiMarkupParser = new WikiMarkupParser(mContext,str);
                wikiMarkupParser.parse();
                sBuilder.append(wikiMarkupParser.getHtmlContent());
            }
        } else sBuilder.append(currentChar());
        return sBuilder;
    }

    /**
     * Changes Tables.
     *
     */
    private StringBuilder parseTable() {
        /*{|...|} Table start and terminator tags.
         |- Separates new rows.
         ! Precedes a header cell.
         !! Separates header cells (may be used on the same line or on multiple lines)
          | Precedes the data for a table cell.
          || Separates data cells (may be used on the same line or on multiple lines)
          |+ Precedes a caption line.
        */
        StringBuilder sBuilder = new StringBuilder();

        // The current character is '{' when called from parseTempleate, or '|' or '!' when called
        // from parse().
        switch (currentChar()) {
            case '{':
                // The rest of the "{|" line becomes the table's attributes. getParamsTable leaves
                // the cursor on the newline, so parse() skips it and no close step runs for that
                // line.
                if (isNextChar('|')) {
                    mStack.push(TokenStack.TOKEN_TABLE);
                    sBuilder.append("<div class=\"table-responsive\"><table ");
                    sBuilder.append(getParamsTable('\n'));
                    sBuilder.append(">");
                }
                break;
            case '|':
                // "|}", "|+", "|-" and "||" are two-character markers; the cursor steps onto the
                // second so the inner switch sees it, while a lone '|' stays where it is.
                if (isNextChar('}') || isNextChar('+') || isNextChar('-') || isNextChar('|')) moveToNextChar();
                switch (currentChar()) {
                    // The closer only acts on the row and table tokens when they are on top; cells
                    // were already closed by the newline before "|}".
                    case '}':
                        if (mStack.top() == TokenStack.TOKEN_TABLE_ROW) {
                            mStack.pop();
                            sBuilder.append("</tr>");
                        }
                        if (mStack.top() == TokenStack.TOKEN_TABLE) {
                            mStack.pop();
                            sBuilder.append("</table></div>");
                        }
                        break;
                    case '-':
                        if (mStack.top() == TokenStack.TOKEN_TABLE_ROW) {
                            mStack.pop();
                            sBuilder.append("</tr>");
                        }
                        mStack.push(TokenStack.TOKEN_TABLE_ROW);
                        sBuilder.append("<tr ");
                        sBuilder.append(getParamsTable('\n'));
                        sBuilder.append(">");
                        break;
                    case '+':
                        mStack.push(TokenStack.TOKEN_TABLE_CAPTION);
                        sBuilder.append("<caption ");
                        sBuilder.append(getParamsCell());
                        sBuilder.append(">");
                        break;
                    // Cells on the same line are separated here: the current td or th is closed
                    // and a sibling of the same kind opened, with the stack unchanged. A new td is
                    // pushed only when a row but no cell is open.
                    case '|':
                        if (mStack.top() == TokenStack.TOKEN_TABLE_COLUMN)
                            sBuilder.append("</td><td ");
                        if (mStack.top() == TokenStack.TOKEN_TABLE_HEADER)
                            sBuilder.append("</th><th ");
                        if (mStack.top() == TokenStack.TOKEN_TABLE_ROW) {
                            mStack.push(TokenStack.TOKEN_TABLE_COLUMN);
                            sBuilder.append("<td ");
                        }
                        sBuilder.append(getParamsCell());
                        sBuilder.append(">");
                        break;
                    // Any other single '|' opens a data cell. A row is added first when the first
                    // row has no "|-". Example: "{|\n|a||b\n|}" gives "<tr><td >a</td><td
                    // >b</td></tr></table></div>" after the table opener.
                    default:
                        if (mStack.top() != TokenStack.TOKEN_TABLE_ROW) {
                            mStack.push(TokenStack.TOKEN_TABLE_ROW);
                            sBuilder.append("<tr>");
                        }
                        mStack.push(TokenStack.TOKEN_TABLE_COLUMN);
                        sBuilder.append("<td ");
                        sBuilder.append(getParamsCell());
                        sBuilder.append(">");
                        break;
                }
                break;
            case '!':
                // "!!" inside a header cell closes it and falls through to open the next header
                // cell on the same line.
                if (isNextChar('!') && mStack.top() == TokenStack.TOKEN_TABLE_HEADER) {
                    mStack.pop();
                    sBuilder.append("</th>");
                    moveToNextChar();
                } else if (!isStartOfLine()) {
                    sBuilder = sBuilder.append(currentChar());
                    break;
                }
                if (mStack.top() != TokenStack.TOKEN_TABLE_ROW) {
                    mStack.push(TokenStack.TOKEN_TABLE_ROW);
                    sBuilder.append("<tr>");
                }
                mStack.push(TokenStack.TOKEN_TABLE_HEADER);
                sBuilder.append("<th ");
                sBuilder.append(getParamsCell());
                sBuilder.append(">");
                break;
            default:
                break;
        }
        return sBuilder;
    }

    /**
     * Extrapolate the sequence of information that constitute the attributes in HTML format.
     *
     * @param delimiter the character that marks the end of the sequence
     * @return the string containing the sequence in HTML format attributes
     */

    private String getParamsTable(char delimiter) {
        // Both callers pass '\n' as the delimiter, which the '\n' case relies on to close a quote
        // still open. Unquoted values get quotes added: `border=1 class="x"` becomes `border="1"
        // class="x"`. The '=' before '"x"' adds nothing, because the value is already quoted.
        StringBuilder sBuilder = new StringBuilder();
        boolean open_attribute = false;

        while (currentChar() != '\n' && !Character.isLetter(currentChar())) moveToNextChar();
        do {
            switch (currentChar()) {
                case ' ':
                    if (open_attribute) {
                        sBuilder.append("\"");
                        open_attribute = false;
                    }
                    sBuilder.append(" ");
                    break;
                case '=':
                    sBuilder.append("=");
                    if (!isNextChar('\"')) {
                        sBuilder.append("\"");
                        open_attribute = true;
                    }
                    break;
                case '\n':
                    if (open_attribute) sBuilder.append("\"");
                    break;
                default:
                    sBuilder.append(currentChar());
                    break;
            }
        } while (currentChar() != delimiter && moveToNextChar());
        return sBuilder.toString();
    }

    /**
     * Extrapolate the sequence of information that constitute the attributes of an html cell.
     *
     * @return the string containing the sequence in HTML format attributes
     */

    private String getParamsCell() {
        StringBuilder sBuilder = new StringBuilder();
        boolean open_attribute = false;

        // Attributes sit between the marker and a following single '|' on the same line, as in "|
        // align=center | x". Finding no such pipe, finding "||" or "|-", or finding "[[" or "{{"
        // before it means there are none: the pipe then belongs to a cell separator, link or
        // template. The method returns "" and leaves the cursor unmoved.
        int iPipe = indexOfCharInLine(cPosition() + 1, '|');
        if (iPipe == -1 || isChar(iPipe + 1, '|') || isChar(iPipe + 1, '-')
                || indexOfString(cPosition(), iPipe, "[[") > 0 || indexOfString(cPosition(), iPipe, "{{") > 0)
            return "";
        // The do-while always steps at least once, off the marker, then skips spaces up to the
        // first letter.
        do {
            moveToNextChar();
        } while (currentChar() != '|' && !Character.isLetter(currentChar()));
        // The loop ends on the closing pipe, which parse() then steps past, so it does not open
        // another cell. "| align=center | x" yields `align="center" `, giving `<td align="center"
        // >`.
        do {
            switch (currentChar()) {
                case '=':
                    sBuilder.append("=");
                    if (!isNextChar('\"')) {
                        sBuilder.append("\"");
                        open_attribute = true;
                    }
                    break;
                case '|':
                    if (open_attribute) sBuilder.append("\"");
                    break;
                case ' ':
                    if (open_attribute) {
                        sBuilder.append("\"");
                        open_attribute = false;
                    }
                    sBuilder.append(" ");
                    break;
                default:
                    sBuilder.append(currentChar());
                    break;
            }
        } while (currentChar() != '|' && moveToNextChar());
        return sBuilder.toString();
    }

    /**
     * Changes Section headings.
     *
     */
    private StringBuilder parseSectionHeader() {
        // The same run of '=' opens or closes, depending only on whether a heading is on top.
        // "==Title==" gives "<h2>Title</h2>", and each run's level is counted on its own.
        StringBuilder sBuilder = new StringBuilder();
        int level = 0;
        if (isNextChar('=')) {
            // Each pass counts one '=' and moves onto the next only if one follows, so the cursor
            // ends on the last '=' of the run; for "==" the level is 2.
            do {
                level++;
            } while (isNextChar('=') && moveToNextChar());
            if (mStack.top() == TokenStack.TOKEN_SECTION_HEADER) {
                mStack.pop();
                sBuilder.append("</h");
            } else {
                mStack.push(TokenStack.TOKEN_SECTION_HEADER);
                sBuilder.append("<h");
            }
            sBuilder.append(level);
            sBuilder.append(">");
        } else sBuilder = sBuilder.append(currentChar());
        return sBuilder;
    }

    /**
     * Formats the text as it was written.
     * <p/>
     * A space at the beginning of a row opens a preformatted block, kept inside
     * a <pre> HTML tag. Inside a <pre> element a leading tab becomes four spaces.
     */
    private StringBuilder parsePreformattedWikiBlock() {
        StringBuilder sBuilder = new StringBuilder();
        // Only leading whitespace is markup; whitespace within a line is copied unchanged.
        if (!isStartOfLine())
            sBuilder = sBuilder.append(currentChar());
        else {
            // Outside a <pre>/<source> element the leading whitespace character is dropped and
            // replaced by the opening tag; reduceTokenStack closes the block at the newline.
            if (mStack.top() != TokenStack.TOKEN_SYNTAX_HIGHLIGHTING) {
                mStack.push(TokenStack.TOKEN_PREFORMATTED_BLOCK);
                sBuilder.append("<pre>");
            } else if (currentChar() == '\t')
                sBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;");
            else sBuilder.append(currentChar());
        }
        return sBuilder;
    }

    /**
     * Extracts the text of an external link, taking care of the nesting.
     *
     * @return the generated html string
     */
    private StringBuilder parseLink() {
        StringBuilder sBuilder = new StringBuilder();
        int nBrackets = 0, pEnd = 0, pDelimiter = 0;
        // The brackets are counted so a nested "[...]" inside the link does not end it early; pEnd
        // follows the last ']' seen and pDelimiter keeps the first space.
        if (!isNextChar('['))
            do {
                switch (currentChar()) {
                    case '[':
                        nBrackets++;
                        break;
                    case ']':
                        nBrackets--;
                        pEnd = cPosition() - 1;
                        break;
                    case ' ':
                        if (pDelimiter == 0)
                            pDelimiter = cPosition();
                        break;
                    default:
                        break;
                }
            } while (nBrackets != 0 && moveToNextChar());

        else
            sBuilder = sBuilder.append(parseWikiLink());
        // Only the label after the first space is kept: "[u v]" at position 0 gives pDelimiter 2
        // and pEnd 3, so cut(3, 4) is "v". With no space, pDelimiter stays 0 and the link produces
        // no text.
        if (pDelimiter != 0)
            sBuilder.append(cut(pDelimiter + 1, pEnd + 1));
        return sBuilder;
    }

    /**
     * Extracts the displayed text of a link to another page of Wikipedia,
     * and more generally of the construction "[[ ... ]]", analyzing its morphology.
     * This processing concerns the use of pipe type links "|".
     * <p/>
     * A [[pipe trick]] to [[w:Wikipedia:Avoid self-references|avoid self-references]].
     * A [[pipe trick]] to self-references to [[w:Wikipedia:Avoid self-references]]
     * Four [[tildes]][[w:Help:Signatures|~~~~]] gives your signature and the date/time.
     *
     */

    private StringBuilder parseWikiLink() {
        StringBuilder sBuilder = new StringBuilder();
        // This is read before the scan moves the cursor, because it must describe where the link
        // began.
        boolean start_of_line = isStartOfLine();
        int pStart, pEnd = 0, pDelimiter = 0, nBrackets = 0, type_token;
        pStart = cPosition() + 2;

        // 0 text after pipe, 1 without disambiguation, 2 up to comma, 3 from colon, 4 image, 5 whole text
        type_token = 5;
        // Later markers override earlier ones. ':' and '|' always replace the current choice,
        // while ',' applies only if nothing is chosen yet. A '|' right before "]]" sets nothing,
        // so "[[Mercury (planet)|]]" keeps type 1 and shows "Mercury".
        // "[[w:Help:Signatures|~~~~]]" ends on the pipe and shows "~~~~".
        do {
            switch (currentChar()) {
                case ',':
                    if (type_token == 5) {
                        type_token = 2;
                        pDelimiter = cPosition();
                    }
                    break;
                case ':':
                    type_token = 3;
                    pDelimiter = cPosition();
                    break;
                case '|':
                    if (!isNextChar(']')) {
                        type_token = 0;
                        pDelimiter = cPosition();
                    }
                    break;
                case '(':
                    if (isPreviousChar(' ')) {
                        type_token = 1;
                        pDelimiter = cPosition();
                    }
                    break;
                case '[':
                    nBrackets++;
                    break;
                case ']':
                    nBrackets--;
                    // Only the last ']' of "]]" sets pEnd, two back, to the last content
                    // character. For "[[Paris|City]]" at 0, pEnd is 11, the pipe is at 7, and
                    // cut(8, 12) gives "City".
                    if (!isNextChar(']')) pEnd = cPosition() - 2;
                    break;
                default:
                    break;
            }
        } while (nBrackets != 0 && moveToNextChar());

        // An image file name followed by '|' turns the whole link into an image, which produces no
        // text at all.
        if (indexOfString(pStart, pEnd, ".jpg|") != -1 ||
                indexOfString(pStart, pEnd, ".jpeg|") != -1 ||
                indexOfString(pStart, pEnd, ".gif|") != -1 ||
                indexOfString(pStart, pEnd, ".png|") != -1 ||
                indexOfString(pStart, pEnd, ".bmp|") != -1 ||
                indexOfString(pStart, pEnd, ".svg|") != -1)
            type_token = 4;
        switch (type_token) {
            case 5:
                sBuilder.append(cut(pStart, pEnd + 1));
                break;
            // The text ends before the first comma: "[[Rome, Italy]]" gives "Rome".
            case 2:
                sBuilder.append(cut(pStart, pDelimiter));
                break;
            case 3:
                sBuilder.append(cut(pDelimiter + 1, pEnd + 1));
                break;
            // The text ends before the space that precedes '(': "[[Mercury (planet)]]" gives
            // "Mercury".
            case 1:
                sBuilder.append(cut(pStart, pDelimiter - 1));
                break;
            case 4:
                // When an image stands at the start of a line, the blank lines after it are
                // consumed as well; their newlines never reach reduceTokenStack, so they close
                // nothing.
                if (start_of_line)
                    while (isNextChar('\n'))
                        moveToNextChar();
                break;
            default:
                sBuilder.append(cut(pDelimiter + 1, pEnd + 1));
                break;
        }
        // A link that starts a line with nothing open starts a paragraph, as plain text does in
        // parse(); the "<p>" goes in front of the link text.
        if (start_of_line && type_token != 4 && mStack.empty()) {
            mStack.push(TokenStack.TOKEN_PARAGRAPH);
            sBuilder.insert(0, "<p>");
        }
        return sBuilder;
    }

    /**
     * Bold and italic font styles.
     *
     */
    private StringBuilder parseFontStyle() {

        StringBuilder sBuilder = new StringBuilder();
        int nFind, nApostrophe = 0;
        // When italic is on top and the apostrophes follow text directly, at most two are taken,
        // so a run of three closes the italic and leaves the last one. "''it'''" gives
        // "<i>it</i>'", because the lone third apostrophe is echoed.
        if (!isPreviousChar(' ')) if (mStack.top() == TokenStack.TOKEN_ITALIC) nFind = 2;
        else nFind = 3;
        else nFind = 3;

        while (++nApostrophe < nFind && isNextChar('\'') && moveToNextChar()) ;
        // A closer is recognised only when its own token is on top; otherwise the same run opens
        // another tag of that kind.
        if (nApostrophe == 2) if (mStack.top() != TokenStack.TOKEN_ITALIC) {
            mStack.push(TokenStack.TOKEN_ITALIC);
            sBuilder.append("<i>");
        } else {
            mStack.pop();
            sBuilder.append("</i>");
        }
        else if (nApostrophe == 3) if (mStack.top() != TokenStack.TOKEN_BOLD) {
            mStack.push(TokenStack.TOKEN_BOLD);
            sBuilder.append("<b>");
        } else {
            mStack.pop();
            sBuilder.append("</b>");
        }
        else sBuilder.append(currentChar());
        return sBuilder;
    }

    /** Manages the tag.
     *
     */
    private StringBuilder parseTag() {
        StringBuilder sBuilder = new StringBuilder();
        int nGt, nTag, index;
        index=cPosition();
        // The whole reference is dropped. nGt tracks whether the scan is inside a tag, and nTag
        // counts open elements minus closed ones. "<!" and "->" are ignored so that comments are
        // skipped, and a '/' before '>' counts a self-closing "<ref .../>" as closed.
        // "<ref>a</ref>" ends with both counts at zero on the final '>'.
        if (cut(index + 1,index + 4).equals("ref")) {
            nGt = 0;
            nTag = 0;
            do {
                switch (currentChar()) {
                    case '<':
                        if (!isNextChar('!')) {
                            nGt++;
                            nTag += isNextChar('/') ? -1 : 1;
                        }
                        break;
                    case '>':
                        if (!isPreviousChar('-')) {
                            nGt--;
                            if (isPreviousChar('/')) nTag--;
                        }
                        break;

                    default:
                        break;
                }
            } while ((nGt != 0 || nTag != 0) && moveToNextChar());
        } else if (cut(index + 1,index + 5).equals("math")) {

            StringBuilder formule = new StringBuilder();
            // The offset 6 lands on the first character after "<math>". The formula is collected
            // until "</math>" begins at the cursor, with newlines removed.
            moveToChar(index+6);
            while (!toParse.startsWith("</math>", cPosition())) {
                if(currentChar() != '\n') {
                    formule.append(currentChar());
                }
                moveToNextChar();
            }

            // The alt text holds the HTML-escaped formula; the src is two resource strings
            // followed by the formula URI-encoded twice.
            sBuilder.append("<img class=\"math\" alt=\"");
            sBuilder.append(TextUtils.htmlEncode(formule.toString()));
            sBuilder.append("\" src=\"");
            sBuilder.append(this.mContext.getResources().getString(R.string.uri_google_math));
            sBuilder.append(this.mContext.getResources().getString(R.string.params_google_math));
            sBuilder.append(Uri.encode(Uri.encode(formule.toString())));
            sBuilder.append("\" />");
            // Adding 6 to the start of "</math>" lands on its '>', which parse() then steps past.
            moveToChar(cPosition()+6);
        } else if (cut(index + 1,index + 7).equals("nowiki")) {
            // The offset 8 is just past "<nowiki>". The text up to the next '<' is copied without
            // going through parse()'s handlers, so no markup inside is interpreted; adding 8 then
            // reaches the '>' of "</nowiki>".
            moveToChar(index + 8);
            while (currentChar() != '<') {
                sBuilder.append(currentChar());
                moveToNextChar();
            }
            moveToChar(cPosition() + 8);
        } else if (cut(index + 1,index + 9).equals("timeline")) {
            // The content is skipped without output. The first '<' found is taken as the start of
            // "</timeline>", and adding 10 lands on its '>'.
            moveToChar(index + 9);
            do {
                moveToNextChar();
            } while (currentChar() != '<');
            moveToChar(cPosition() + 10);
        } else if (cut(index + 1,index + 8).equals("gallery")) {
            // This follows the same skip as for timeline; adding 9 reaches the '>' of
            // "</gallery>".
            moveToChar(index + 9);
            do {
                moveToNextChar();
            } while (currentChar() != '<');
            moveToChar(cPosition() + 9);
        } else if (cut(index + 1,index + 9).equals("imagemap")) {
            // The imagemap is dropped by the same counting as for ref, but without the comment
            // exceptions.
            nGt = 0;
            nTag = 0;
            do {
                switch (currentChar()) {
                    case '<':
                        nGt++;
                        if (isNextChar('/')) nTag--;
                        else nTag++;
                        break;
                    case '>':
                        nGt--;
                        if (isPreviousChar('/')) nTag--;
                        break;
                    default:
                        break;
                }
            } while ((nGt != 0 || nTag != 0) && moveToNextChar());
        } else if (cut(index + 1,index + 7).equals("source") ||
                cut(index + 1,index + 16).equals("syntaxhighlight") ||
                cut(index + 1,index + 4).equals("pre")) {
            // Attributes of the opening tag are skipped up to its '>'. The content still passes
            // through parse(), where newlines become <br /> and leading tabs become four
            // non-breaking spaces while the token is on top.
            mStack.push(TokenStack.TOKEN_SYNTAX_HIGHLIGHTING);
            sBuilder.append("<pre>");
            do {
                moveToNextChar();
            } while (currentChar() != '>');
        } else if (cut(index + 1,index + 8).equals("/source") ||
                cut(index + 1,index + 17).equals("/syntaxhighlight") ||
                cut(index + 1,index + 5).equals("/pre")) {
            // The top of the stack is popped and "</pre>" emitted; the cursor then moves to the
            // closing tag's '>'.
            mStack.pop();
            sBuilder.append("</pre>");
            do {
                moveToNextChar();
            } while (currentChar() != '>');
        } else sBuilder.append(currentChar());
        return sBuilder;
    }

    /**
     * Treats nested lists of all types: ordered lists, unordered lists, definition lists.
     *
     */

    private StringBuilder parseList() {
        StringBuilder sBuilder = new StringBuilder();
        // count is the number of open list levels, and index is the depth that the current marker
        // is compared against.
        int count = mStack.countTokenList(), index = 0;
        boolean change = false;
        if (isStartOfLine() && !isCurrentLetter()) {
            do {
                // A marker deeper than the open levels opens a new one, as with "*a" on an empty
                // stack, which gives "<ul><li><span>a" and sets change.
                if (mStack.searchTokenList(index) == -1) {
                    sBuilder.append(openList());
                    change = true;
                } else {
                    // An open level must match its marker; a definition term also accepts ':',
                    // since a description may follow the term. On a mismatch every level from this
                    // depth down is closed and the new type opened. change stays true afterwards,
                    // so deeper markers open fresh levels.
                    switch (mStack.searchTokenList(index)) {
                        case TokenStack.TOKEN_ORDERED_LIST_ITEM:
                            if (currentChar() != '#')
                                change = true;
                            break;
                        case TokenStack.TOKEN_UNORDERED_LIST_ITEM:
                            if (currentChar() != '*')
                                change = true;
                            break;
                        case TokenStack.TOKEN_DEFINITION_TERM:
                            if (currentChar() != ';' && currentChar() != ':')
                                change = true;
                            break;
                        case TokenStack.TOKEN_DEFINITION_DESCRIPTION:
                            if (currentChar() != ':')
                                change = true;
                            break;
                        default:
                            break;
                    }
                    if (change) {
                        while (index != mStack.countTokenList())
                            sBuilder.append(closeList());
                        sBuilder.append(openList());
                    }
                }
                // The depth is read again after each level, because opening or closing changed it;
                // the closing loop below needs the current figure.
                count = mStack.countTokenList();
                index++;
            } while ((isNextChar('*') || isNextChar('#') || isNextChar(';') || isNextChar(':')) && moveToNextChar());
            // Levels deeper than this line's markers are closed. After "**a", the line "*b"
            // matches level 0, closes level 1 with "</span></li></ul>", and then adds
            // "</span></li><li><span>" for the sibling.
            for (; index < count; count--)
                sBuilder.append(closeList());

            // Same depth and no type change means a new sibling item; a term followed by ':' at
            // its own depth is swapped for a description.
            if (index == count && !change) {
                switch (mStack.top()) {
                    case TokenStack.TOKEN_UNORDERED_LIST_ITEM:
                        sBuilder.append("</span></li><li><span>");
                        break;
                    case TokenStack.TOKEN_ORDERED_LIST_ITEM:
                        sBuilder.append("</li><li>");
                        break;
                    case TokenStack.TOKEN_DEFINITION_TERM:
                        mStack.pop();
                        mStack.push(TokenStack.TOKEN_DEFINITION_DESCRIPTION);
                        sBuilder.append("</dt><dd>");
                        break;
                    case TokenStack.TOKEN_DEFINITION_DESCRIPTION:
                        sBuilder.append("</dd><dd>");
                        break;
                    default:
                        break;
                }
            }
        } else sBuilder = sBuilder.append(currentChar());
        return sBuilder;
    }

    /**
     * Opens the list levels that lack to get the required nesting level
     * <p/>
     *
     * @return html string generated
     */

    public StringBuilder openList() {
        // Each call opens one level for the marker under the cursor, with the container and its
        // first item together. Unordered items carry an inner <span>, which every closer in this
        // class matches with "</span></li>".
        StringBuilder sBuilder = new StringBuilder();
        switch (currentChar()) {
            case '*':
                mStack.push(TokenStack.TOKEN_UNORDERED_LIST_ITEM);
                sBuilder.append("<ul><li><span>");
                break;
            case '#':
                mStack.push(TokenStack.TOKEN_ORDERED_LIST_ITEM);
                sBuilder.append("<ol><li>");
                break;
            case ':':
                mStack.push(TokenStack.TOKEN_DEFINITION_DESCRIPTION);
                sBuilder.append("<dl><dd>");
                break;
            case ';':
                mStack.push(TokenStack.TOKEN_DEFINITION_TERM);
                sBuilder.append("<dl><dt>");
                break;
            default:
                break;
        }
        return sBuilder;
    }

    /**
     * Closes the list levels which lack to get the required nesting level
     *
     *
     */
    private StringBuilder closeList() {
        // The closing strings mirror openList's openers, and the pop removes the level whose tags
        // were just closed.
        StringBuilder sBuilder = new StringBuilder();
        switch (mStack.top()) {
            case TokenStack.TOKEN_UNORDERED_LIST_ITEM:
                sBuilder.append("</span></li></ul>");
                break;
            case TokenStack.TOKEN_ORDERED_LIST_ITEM:
                sBuilder.append("</li></ol>");
                break;
            case TokenStack.TOKEN_DEFINITION_TERM:
                sBuilder.append("</dt></dl>");
                break;
            case TokenStack.TOKEN_DEFINITION_DESCRIPTION:
                sBuilder.append("</dd></dl>");
                break;
            default:
                break;
        }
        mStack.pop();
        return sBuilder;
    }

    /**
     * Returns true if we are in a new row according to the standard procedure.
     *
     *
     */

    private boolean isStartOfLine() {
        // This is true on the first character of the text or right after a newline; leading
        // whitespace counts as part of the line.
        return isStartChar() || isPreviousChar('\n');
    }

    /**
     * This is also read by parseTempleate after running a nested parser, to splice the rendered
     * parameter into this parser's output.
     */
    public String getHtmlContent(){
        return this.htmlContent.toString();
    }
}
