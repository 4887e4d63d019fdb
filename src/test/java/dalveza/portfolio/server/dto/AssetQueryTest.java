/*
 * JUnit 3 tests for AssetQuery.validate covering a null query, a query without a term, and three
 * sort-field setups that must be refused. Each refusal test returns early only when validate
 * throws with fault code InvalidParameters; no exception, or a different code, falls through to
 * fail().
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class AssetQueryTest extends TestCase {
	public void testValidateNull() {
		try{
	    	AssetQuery.validate(null, new HashMap<String, FieldDefinition>());
		} catch (DamEspException e){
			if(FaultCode.InvalidParameters == e.getFaultCode())
				return;
		}
		fail();
	}
	/**
	 * The reverse of the other cases: any DamEspException fails the test, so a query whose term is
	 * null must validate with an empty definitions map.
	 */
	public void testValidateNullAssetQueryTerm() {
		try{
			AssetQuery q = new AssetQuery();
			q.setQueryTerm(null);
	    	AssetQuery.validate(q, new HashMap<String, FieldDefinition>());
		} catch (DamEspException e){
			fail();
		}
	}

	/**
	 * A sort field with no entry in an empty definitions map is expected to be refused.
	 */
	public void testValidateSortFieldWithNoDefs() {
		try{
			SortOptions sort = new SortOptions();
			sort.setSortFieldName("foo");
			sort.setSortOrderAscending(true);
			AssetQuery q = new AssetQuery();
			q.setSortOptions(sort);
	    	AssetQuery.validate(q, new HashMap<String, FieldDefinition>());
		} catch (DamEspException e){
			if(FaultCode.InvalidParameters == e.getFaultCode())
				return;
		}
		fail();
	}
	/**
	 * The field is known and string-typed but explicitly marked not sortable.
	 */
	public void testValidateSortFieldNotSortable() {
		try{
			FieldDefinition fd = new FieldDefinition();
			fd.setSystemName("Testname");
			fd.setSortable(false);
			fd.setType(FieldDefinition.TYPE_STRING);
			Map<String, FieldDefinition> defs = new HashMap<String, FieldDefinition>();
			defs.put(fd.getSystemName(), fd);


			SortOptions sort = new SortOptions();
			sort.setSortFieldName("Testname");
			AssetQuery q = new AssetQuery();
			q.setSortOptions(sort);

	    	AssetQuery.validate(q, defs);
		} catch (DamEspException e){
			if(FaultCode.InvalidParameters == e.getFaultCode()){
				e.printStackTrace();
				return;
			}
		}
		fail();
	}
	/**
	 * The field is string-typed and sortability is left at its default; being multivalued alone is
	 * expected to make it unusable for sorting.
	 */
	public void testValidateSortFieldMultivalued() {
		try{
			FieldDefinition fd = new FieldDefinition();
			fd.setSystemName("Testname");
			fd.setMultivalued(true);
			fd.setType(FieldDefinition.TYPE_STRING);
			Map<String, FieldDefinition> defs = new HashMap<String, FieldDefinition>();
			defs.put(fd.getSystemName(), fd);


			SortOptions sort = new SortOptions();
			sort.setSortFieldName("Testname");

			AssetQuery q = new AssetQuery();
			q.setSortOptions(sort);

	    	AssetQuery.validate(q, defs);
		} catch (DamEspException e){
			if(FaultCode.InvalidParameters == e.getFaultCode())
				return;
		}
		fail();
	}
	/**
	 * The field is registered with a raw integer type instead of the named type constant the other
	 * tests use, and validation is expected to refuse sorting on it.
	 */
	public void testValidateSortFieldUnknownType() {
		try{
			FieldDefinition fd = new FieldDefinition();
			fd.setSystemName("Testname");
			fd.setType(123);
			Map<String, FieldDefinition> defs = new HashMap<String, FieldDefinition>();
			defs.put(fd.getSystemName(), fd);

			SortOptions sort = new SortOptions();
			sort.setSortFieldName("Testname");
			AssetQuery q = new AssetQuery();
			q.setSortOptions(sort);

	    	AssetQuery.validate(q, defs);
		} catch (DamEspException e){
			if(FaultCode.InvalidParameters == e.getFaultCode())
				return;
		}
		fail();
	}
}
