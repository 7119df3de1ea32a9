package com.brabetro.app.BrabeTro.object;

/**
 * One row of the service list: the id of its switch, its label, its icon and the name it is
 * stored under in "sPrefs".
 */
public class ServiceApplication {

	private int idSwitch;
	private String label;
	private int icon;
	private String nameService;

	public ServiceApplication(int idSwitch, String label, int icon, String nameService) {
		this.idSwitch = idSwitch;
		this.label = label;
		this.icon = icon;
		this.nameService = nameService;
	}

	public int getIdSwitch() { return idSwitch; }

	public String getLabel() { return label; }

	public int getIcon() { return icon; }

	public String getNameService() { return nameService; }
}
