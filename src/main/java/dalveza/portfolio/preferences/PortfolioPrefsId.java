/*
 * Declares a class with no fields or methods.
 */
package dalveza.portfolio.preferences;

public class PortfolioPrefsId
{
}
