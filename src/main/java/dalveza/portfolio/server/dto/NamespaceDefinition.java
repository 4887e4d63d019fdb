/*
 * Describes an XML namespace with a preferred abbreviation and validates definitions before they
 * are added. The single and list overloads both check required fields per item, clear the id, then
 * compare namespaces and abbreviations against definitions already stored. Each failure is thrown
 * as DamEspException, with InvalidParameters for missing data or DuplicateItem for a clash.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NamespaceDefinition
{
  private String id;
  private String namespace;
  private String preferredAbbreviation;

  public String getId()
  {
    return id;
  }

  public void setId( String id )
  {
    this.id = id;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public void setNamespace( String namespace )
  {
    this.namespace = namespace;
  }

  public String getPreferredAbbreviation()
  {
    return preferredAbbreviation;
  }

  public void setPreferredAbbreviation( String preferredAbbreviation )
  {
    this.preferredAbbreviation = preferredAbbreviation;
  }

  // Utility methods

  public static void validateForAdd( NamespaceDefinition ns )
    throws DamEspException
  {
    validateForAdd( ns, null );
  }

  /**
   * Rejects a null definition or an empty namespace or abbreviation. Passing null for defsFromDb
   * skips the duplicate check.
   */
  public static void validateForAdd( NamespaceDefinition ns,
                                     List<NamespaceDefinition> defsFromDb )
    throws DamEspException
  {
    if ( null == ns )
    {
      throw new DamEspException( FaultCode.InvalidParameters, FaultCode.InvalidParameters.name() );
    }

    if ( (null == ns.getNamespace()) ||
         ("".equals( ns.getNamespace() )) )
    {
      throw new DamEspException( FaultCode.InvalidParameters, FaultCode.InvalidParameters.name() );
    }

    if ( (null == ns.getPreferredAbbreviation()) ||
         ("".equals( ns.getPreferredAbbreviation() )) )
    {
      throw new DamEspException( FaultCode.InvalidParameters, FaultCode.InvalidParameters.name() );
    }

    // Clears the id on the caller's own object, so the passed definition is changed even though
    // the method returns nothing.
    ns.id = null;

    checkUniqueValue( ns, defsFromDb );
  }

  public static void validateForAdd( List<NamespaceDefinition> defs )
    throws DamEspException
  {
    validateForAdd( defs, null );
  }

  /**
   * Rejects a null or empty list, then validates every entry alone. Uniqueness is checked only
   * against defsFromDb, not between entries of defs.
   */
  public static void validateForAdd( List<NamespaceDefinition> defs,
                                     List<NamespaceDefinition> defsFromDb )
    throws DamEspException
  {
    if ( (null == defs) ||
         (0 == defs.size()) )
    {
      throw new DamEspException( FaultCode.InvalidParameters, FaultCode.InvalidParameters.name() );
    }

    for ( NamespaceDefinition def : defs )
    {
      // Passing null here skips the per-item database comparison, which the single
      // checkUniqueValues call below then does once for the whole list.
      validateForAdd( def, null );
    }

    checkUniqueValues( defs, defsFromDb );
  }

  private static void checkUniqueValue( NamespaceDefinition def,
                                        List<NamespaceDefinition> defsFromDb )
    throws DamEspException
  {
    List<NamespaceDefinition> list = new ArrayList<NamespaceDefinition>();
    list.add( def );
    checkUniqueValues( list, defsFromDb );
  }

  /**
   * Gathers stored namespaces and abbreviations into sets; any incoming match on either one is a
   * duplicate. If storage has ("ns1", "x"), a new ("ns2", "x") fails on its abbreviation. The
   * compare is an exact, case-sensitive string match.
   */
  private static void checkUniqueValues( List<NamespaceDefinition> defs,
                                          List<NamespaceDefinition> defsFromDb )
    throws DamEspException
  {
    // With no stored definitions there is nothing to clash with, so validation passes.
    if ( (null != defsFromDb) &&
         (0 < defsFromDb.size()) )
    {
      Set<String> namespaces = new HashSet<String>();
      Set<String> abbrevs = new HashSet<String>();

      for ( NamespaceDefinition defFromDb : defsFromDb )
      {
        namespaces.add( defFromDb.getNamespace() );
        abbrevs.add( defFromDb.getPreferredAbbreviation() );
      }

      if ( (null != defs) &&
           (0 < defs.size()) )
      {

        for ( NamespaceDefinition ns : defs )
        {
          if ( ( namespaces.contains( ns.getNamespace() ) ) ||
               ( abbrevs.contains( ns.getPreferredAbbreviation() ) ) )
          {
            throw new DamEspException( FaultCode.DuplicateItem, FaultCode.DuplicateItem.name() );
          }
        }
      }
    }
  }
}
