/*
 * Maps each product to a two-letter code, and Unknown holds an empty code as the fallback.
 * knownCodes lists the codes of all constants except Unknown. validateIdCode turns a code back
 * into its constant.
 */
package dalveza.esp.license;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a basic enum for matching product id codes with names.
 */
public enum ProductId {
	Unknown(""), 

	FontServer("TP"),
	FontServerLite("TL"),
	FontServerLdap("TD"), 
	FontServerSqlServer("TM"), 
	FontServerPostgres("TG"),
	FontServerMySql("TY"), 
	FontServerCoreClient("TC"),

	SuitcaseClient( "SC" ),
    SuitcaseFusion( "SF" ),

	// ProductID for PortfolioStudio
    PortfolioStudio( "PS" ),

    PortfolioServer( "PP" ),
    PortfolioAPI( "PA" ),
    PortfolioAssetCap( "AS" ),
    PortfolioDemo( "PD" ),

    NetPublish( "NP" ),
    
    PortfolioMediaEngine( "ME" ),
    PortfolioUserConnection( "PC" ),
    PortfolioSingleSignOn( "SO" ),
	PortfolioNetPublishReporting("NR");
    
	
	
	private String productIdCode;

	ProductId(String productIdCode) {
		this.productIdCode = productIdCode;
	}

	public String productIdCode() {
		return productIdCode;
	}

	public static List<String> knownCodes() {
		List<String> knownCodes = new ArrayList<String>();
		for (ProductId productId : values()) {
			// Unknown is skipped so that its empty code is never reported as a known code.
			if (!productId.equals(Unknown)) {
				knownCodes.add(productId.productIdCode);
			}
		}
		return knownCodes;
	}
	/**
	 * Scans every constant without stopping at a match, so if two constants shared a code the last
	 * one declared would win. A null or unmatched code yields Unknown, because equals(null) is
	 * false.
	 */
	public static ProductId validateIdCode(String productIdCode) {
		ProductId result = Unknown;
		for (ProductId product : values()) {
			if (product.productIdCode.equals(productIdCode)) {
				result = product;
			}
		}
		return result;
	}
}
