package dalveza.esp.dto;

/**
 * DTO used by clients to get the version of a component from the server.
 */
public class Version {

	protected String componentName;

	protected String versionNumber;

	/**
	 * The no-argument constructor leaves both fields null until the setters are called.
	 */
	public Version() {

	}

	public Version(String componentName, String versionNumber) {

		this.componentName = componentName;
		this.versionNumber = versionNumber;
	}

	public void setComponentName(String c) {

		this.componentName = c;
	}

	public String getComponentName() {

		return componentName;
	}

	public void setVersionNumber(String s) {

		this.versionNumber = s;
	}

	public String getVersionNumber() {

		return this.versionNumber;
	}
}
