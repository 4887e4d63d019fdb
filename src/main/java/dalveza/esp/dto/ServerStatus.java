/*
 * Holds a server's run state and access state together with lists of component versions, error
 * messages and properties, and hands each list back as a new array built on every get.
 */
package dalveza.esp.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * DTO used by clients to get the status from the server.
 */
public class ServerStatus {

	protected String runState;

	protected String accessState;

	protected Collection<Version> versions = new ArrayList<Version>();

	protected Collection<LocalizableMessage> errorMessages = new ArrayList<LocalizableMessage>();
	
	protected Collection<Attribute> properties = new ArrayList<Attribute>();

	public ServerStatus() {

	}

	public ServerStatus(String runState, String accessState) {

		this.runState = runState;
		this.accessState = accessState;
	}

	public void setRunState(String state) {

		this.runState = state;
	}

	public String getRunState() {

		return this.runState;
	}

	public String getAccessState() {

		return this.accessState;
	}

	public void addVersion(Version v) {

		this.versions.add(v);
	}

	/**
	 * Appends each given version to those already held rather than replacing them, so two calls
	 * keep both sets; a null array throws NullPointerException in the loop.
	 */
	public void setVersions(Version[] vs) {

		for (Version v : vs) {
			this.versions.add(v);
		}
	}

	/**
	 * The array is a new copy, so changing its slots does not change the versions this status
	 * holds.
	 */
	public Version[] getVersions() {

		return this.versions.toArray(new Version[this.versions.size()]);
	}

	public void addErrorMessage(LocalizableMessage e) {

		this.errorMessages.add(e);
	}

	/**
	 * Clears first, so afterwards only the given array's messages are held; a null array throws
	 * once the clear has already run.
	 */
	public void setErrorMessages(LocalizableMessage[] messages) {
		
		errorMessages.clear();

		for (LocalizableMessage tok : messages) {
			this.errorMessages.add(tok);
		}
	}

	public LocalizableMessage[] getErrorMessages() {

		return this.errorMessages.toArray(new LocalizableMessage[this.errorMessages.size()]);
	}
	
	public void setProperties(Attribute[] properties) {
		this.properties.clear();
		this.properties.addAll(Arrays.asList(properties));
	}

	public Attribute[] getProperties() {
		return this.properties.toArray(new Attribute[this.properties.size()]);
	}
}
