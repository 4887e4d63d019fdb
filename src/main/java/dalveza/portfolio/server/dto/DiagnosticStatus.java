/*
 * Three states a diagnostic can be in: sending, success, error.
 */
package dalveza.portfolio.server.dto;

public enum DiagnosticStatus
{
  sending, 
  success, 
  error;
}
