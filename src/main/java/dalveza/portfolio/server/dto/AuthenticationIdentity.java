/*
 * Holds an identity and credential pair, with each setter limiting its value to 255 characters,
 * and defines value equality over both fields. toString masks the credential, printing asterisks
 * when one is set and null otherwise.
 */
package dalveza.portfolio.server.dto;

public class AuthenticationIdentity {
	/*
	 * Regular Fields
	 */
	public static final String USER_NAME_KEY = "esp.user.shortname";
	public static final String PASSWORD_KEY = "esp.user.password";

	private String identity;
	private String credential;

	/*
	 * Constructors
	 */
	public AuthenticationIdentity() {}

	/**
	 * Copies both fields directly rather than through the setters, so the length checks are not
	 * applied again.
	 */
	public AuthenticationIdentity(AuthenticationIdentity that) {
		this.identity = that.getIdentity();
		this.credential = that.getCredential();
	}

	/*
	 * Standard Methods
	 */
	public String getIdentity() {
		return this.identity;
	}

	public void setIdentity(String identity) {
		// Null is allowed. A 255-character string passes and a 256-character one throws
		// IllegalArgumentException, leaving the previous value in place.
		if(identity != null && identity.length() > 255) 
			throw new IllegalArgumentException("IllegalArgumentException: AuthenticationIdentity identity field cannot be longer than 255");
		this.identity = identity;
	}

	public String getCredential() {
		return this.credential;
	}

	public void setCredential(String credential) {
		if(credential != null && credential.length() > 255) 
			throw new IllegalArgumentException("IllegalArgumentException: AuthenticationIdentity credential field cannot be longer than 255");
		this.credential = credential;
	}

	/*
	 * Other Methods
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("AuthenticationIdentity Identity=");
		sb.append(this.getIdentity());
		sb.append(", Credential=");
		sb.append(null == this.getCredential() ? null : "********");
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, and it lets a subclass instance compare equal when both
		// fields match.
		if(!(obj instanceof AuthenticationIdentity)) {
			return false;
		}
		AuthenticationIdentity that = (AuthenticationIdentity) obj;

		if(this.identity == null) {
			if(that.identity != null) {
				return false;
			}        
		} else if(that.identity == null || !this.identity.equals(that.identity)) {
			return false;
		}

		if(this.credential == null) {
			if(that.credential != null) {
				return false;
			}        
		} else if(that.credential == null || !this.credential.equals(that.credential)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true if this object is equivalent to the 'that' object; same as
	 * {@link #equals(Object)}.
	 */
	public boolean isEquivalentTo(Object that) {
		return equals(that);
	}

	@Override
	public int hashCode() {
		// Null fields are skipped rather than adding a term, which still agrees with equals
		// because equal objects have the same null fields. Example: identity "a" with no
		// credential gives 37*17 + 97 = 726.
		int result = 17;

		if(this.identity != null) {
			result = 37*result+this.identity.hashCode();
		}
		if(this.credential != null) {
			result = 37*result+this.credential.hashCode();
		}
		return result;
	} 
}
