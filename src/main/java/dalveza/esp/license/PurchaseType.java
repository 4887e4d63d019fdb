package dalveza.esp.license;

/**
 * Defines a basic enum for matching purchase type characters with names.
 * 
 */
public enum PurchaseType {
		/**
		 * Placeholder for a purchase type that has not been set; its character is the null
		 * character.
		 */
		UndefinedPurchaseType('\000'), 
		Full('F'), 
		Upgrade('U'), 
		ECommerce('E');
		
		private char purchaseTypeChar;

		PurchaseType(char purchaseChar) {
			purchaseTypeChar = purchaseChar;
		}

		public char purchaseTypeChar() {
			return purchaseTypeChar;
		}
		
}
