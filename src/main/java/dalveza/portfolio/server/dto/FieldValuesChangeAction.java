/*
 * Change actions, each holding the text token used to look it up.
 */
package dalveza.portfolio.server.dto;

public enum FieldValuesChangeAction
{
	add("add"),
	replaceAllValues("replace-all-values"),
	replace("replace"),
	append("append"),
	delete("delete"),
	deleteAllValues("delete-all-values");
	
	private String token;
	
	FieldValuesChangeAction(String token)
	{
		this.token = token;
	}
	
	public String token()
	{
		return token;
	}
	
	/**
	 * Linear, case-sensitive search: "replace-all-values" returns replaceAllValues, while a null
	 * or unknown token matches nothing and throws.
	 */
	public static FieldValuesChangeAction fromToken(String tok) throws Exception
	{	
		for (FieldValuesChangeAction a : values()) {
			if (a.token().equals(tok)) {
				return a;
			}
		}
		
		throw new Exception("invalid token");
	}
}
