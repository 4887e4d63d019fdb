/*
 * Unit tests for AssetQueryTerm.validate, which checks a tree of query terms against a map of
 * field definitions, and for AssetQueryTerm.toXml. Each test builds terms with setters, the
 * four-argument constructor or the makeQueryTerm helper, and then calls validate with the shared
 * dummyDefs map. Most tests pass only when validate throws a DamEspException whose fault code is
 * InvalidParameters; any other code, or no exception at all, falls through to fail(). The tests
 * that cover a whole class of operators loop over QueryOperator.values() and pick members with
 * AssetQueryTerm's isXxxOperator predicates, so new enum constants are tested as soon as a
 * predicate matches them.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;

import dalveza.portfolio.util.DamEspException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Every test reads the same static dummyDefs map, and each test builds its own fresh query terms.
 */
public class AssetQueryTermTest extends TestCase {
    /**
     * Holds two string field definitions: "foo", which is single-valued, and "mv", which is
     * multivalued. Tests that expect an unknown-field error rely on the name "unknown" not being a
     * key in this map.
     */
    private static final Map<String,FieldDefinition> dummyDefs;
    private static final String dummyFieldName = "foo";
    private static final String multivaluedFieldName = "mv";
    
    static {
        // The system name and the map key are kept the same, so a term's fieldName can be looked
        // up directly in the map.
        Map<String,FieldDefinition> m = new HashMap<String,FieldDefinition>();
        FieldDefinition fd = new FieldDefinition();
        fd.setSystemName(dummyFieldName);
        fd.setType(FieldDefinition.TYPE_STRING);
        m.put(dummyFieldName, fd);
        
        fd = new FieldDefinition();
        fd.setSystemName(multivaluedFieldName);
        fd.setType(FieldDefinition.TYPE_STRING);
        // Only this definition is multivalued, which is what lets the value-count operators pass
        // for "mv" and fail for "foo" in testValueCountOperators.
        fd.setMultivalued(true);
        m.put(multivaluedFieldName, fd);
        // The map is wrapped as unmodifiable, so a test cannot change the definitions that the
        // other tests see.
        dummyDefs = Collections.unmodifiableMap(m);
    }
    
    
    /**
     * Passing a null query term to the validator should not raise an exception.
     */
    public void testValidateNull() {
        try {
            // Only DamEspException is caught, so the test fails if validate throws it for a null
            // term, even with an empty definition map.
            AssetQueryTerm.validate(null, new HashMap<String,FieldDefinition>());
        } catch (DamEspException e) {
            fail();
        }
    }
    
    /**
     * Make sure that we throw an exception if the list of valid fields is null.
     */
    public void testValidateNullDefs() {
        try {
            AssetQueryTerm aqt = new AssetQueryTerm();
            aqt.setFieldName(dummyFieldName);
            // The term is a valid notNullValue term on a known name, so the only thing wrong with
            // the call is the null definitions map.
            aqt.setOperator(QueryOperator.notNullValue);
            AssetQueryTerm.validate(aqt, null);
        } catch (DamEspException e) {
            // A null map is expected to give UnexpectedError rather than InvalidParameters. The
            // early return is the only way the test passes; any other outcome reaches fail()
            // below.
            if (FaultCode.UnexpectedError == e.getFaultCode()) {
                return;
            }
        }
        fail();
    }
    
    /**
     * Make sure that we throw an exception if the list of valid fields is empty.
     */
    public void testValidateEmptyDefs() {
        try {
            AssetQueryTerm aqt = new AssetQueryTerm();
            aqt.setFieldName(dummyFieldName);
            aqt.setOperator(QueryOperator.notNullValue);
            // "foo" is missing from this empty map, yet the expected code is UnexpectedError. An
            // unknown name looked up in a non-empty map is expected to give InvalidParameters
            // instead (see testValueCountOperators).
            AssetQueryTerm.validate(aqt, new HashMap<String,FieldDefinition>());
        } catch (DamEspException e) {
            if (FaultCode.UnexpectedError == e.getFaultCode()) {
                return;
            }
        }
        fail();
    }
    
    /**
     * Make sure that validation fails if the query tree exceeds the allowed depth.
     */
    public void testValidateQueryDepthExceeded() {
    	// This one leaf instance is shared as the first subquery of every level, so the tree
    	// reuses the same node many times.
    	AssetQueryTerm dummyValue = new AssetQueryTerm();
    	dummyValue.setFieldName(dummyFieldName);
    	dummyValue.setOperator(QueryOperator.equalValue);
    	dummyValue.setValues(new String[]{"testVal"});
    	
    	
    	// aqt1 through aqt10 form a chain of ten logical terms. aqt11 is used only for the second,
    	// over-deep validation below.
    	AssetQueryTerm aqt1 = new AssetQueryTerm();
    	AssetQueryTerm aqt2 = new AssetQueryTerm();
    	AssetQueryTerm aqt3 = new AssetQueryTerm();
    	AssetQueryTerm aqt4 = new AssetQueryTerm();
    	AssetQueryTerm aqt5 = new AssetQueryTerm();
    	AssetQueryTerm aqt6 = new AssetQueryTerm();
    	AssetQueryTerm aqt7 = new AssetQueryTerm();
    	AssetQueryTerm aqt8 = new AssetQueryTerm();
    	AssetQueryTerm aqt9 = new AssetQueryTerm();
    	AssetQueryTerm aqt10 = new AssetQueryTerm();
    	AssetQueryTerm aqt11 = new AssetQueryTerm();
    	
    	aqt1.setOperator(QueryOperator.operatorAnd);
    	aqt2.setOperator(QueryOperator.operatorOr);
    	aqt3.setOperator(QueryOperator.operatorAnd);
    	aqt4.setOperator(QueryOperator.operatorAnd);
    	aqt5.setOperator(QueryOperator.operatorOr);
    	aqt6.setOperator(QueryOperator.operatorAnd);
    	aqt7.setOperator(QueryOperator.operatorAnd);
    	aqt8.setOperator(QueryOperator.operatorAnd);
    	aqt9.setOperator(QueryOperator.operatorOr);
    	aqt10.setOperator(QueryOperator.operatorAnd);
    	aqt11.setOperator(QueryOperator.operatorOr);
    	    	
    	
    	// At each level the leaf comes first and the next logical term comes second. This keeps
    	// each level within the rule that the first subquery of a logical term must not itself be
    	// logical (see testValidateLogicalOperatorsFirstSubqueryLogical).
    	aqt1.setSubqueries(new AssetQueryTerm[]{dummyValue, aqt2});
    	aqt2.setSubqueries(new AssetQueryTerm[]{dummyValue, aqt3});
    	aqt3.setSubqueries(new AssetQueryTerm[]{dummyValue, aqt4});
    	aqt4.setSubqueries(new AssetQueryTerm[]{dummyValue, aqt5});
    	aqt5.setSubqueries(new AssetQueryTerm[]{dummyValue, aqt6});
    	aqt6.setSubqueries(new AssetQueryTerm[]{dummyValue, aqt7});
    	aqt7.setSubqueries(new AssetQueryTerm[]{dummyValue, aqt8});
    	aqt8.setSubqueries(new AssetQueryTerm[]{dummyValue, aqt9});
    	aqt9.setSubqueries(new AssetQueryTerm[]{dummyValue, aqt10});
    	// Giving aqt10 two leaves ends the chain, so the tree has exactly ten nested logical
    	// levels, aqt1 through aqt10.
    	aqt10.setSubqueries(new AssetQueryTerm[]{dummyValue, dummyValue});    	   	
    	    	
    	Map<String,FieldDefinition> defs = dummyDefs;
    	
    	// This one should validate
    	try {
    		// Ten logical levels are expected to be within the allowed depth.
    		AssetQueryTerm.validate(aqt1, defs);
    	} catch (DamEspException e) {
    		fail();
    	}
    	
    	// Nesting one more logical term under aqt10 should exceed the max query depth.
    	try {
    		// This replaces aqt10's second leaf with aqt11, making eleven logical levels. The
    		// setter mutates the tree built above, so the order matters: the first validate call
    		// must run before this change.
    		aqt10.setSubqueries(new AssetQueryTerm[]{dummyValue, aqt11});
    		AssetQueryTerm.validate(aqt1, defs);
    	} catch (DamEspException e) {
    		// Any InvalidParameters fault satisfies the test; aqt11 itself is given no subqueries.
    		if (FaultCode.InvalidParameters == e.getFaultCode()) { 
    			return;
    		}	
    	}
    	
    	fail();
    }
    
    public void testValidateAssetsById() {
    	AssetQueryTerm aqt = new AssetQueryTerm();
    	// assetsById is given values but no field name, and it sits at the top of the tree.
    	// Validation is expected to succeed even though no field definition is involved.
    	aqt.setOperator(QueryOperator.assetsById);
    	aqt.setValues(new String[]{"1", "3", "9"});
    	
    	try {
    		AssetQueryTerm.validate(aqt, dummyDefs);
    	} catch (DamEspException e) {
    		fail("Error validating assetsById: " + e.getMessage());
    	}	
    }
    
    /**
     * The containsValue term on "foo" is valid by itself, so the expected rejection comes from the
     * assetsById term sitting under an Or instead of at the top of the tree.
     */
    public void testValidateAssetsByIdNotTopLevel() {
    	AssetQueryTerm lhs = new AssetQueryTerm();
    	lhs.setOperator(QueryOperator.containsValue);
    	lhs.setFieldName("foo");
    	lhs.setValues(new String[]{"bar"});
    	
    	AssetQueryTerm rhs = new AssetQueryTerm();
    	rhs.setOperator(QueryOperator.assetsById);
    	rhs.setValues(new String[]{"1", "3", "9"});
    	
    	AssetQueryTerm top = new AssetQueryTerm();
    	top.setOperator(QueryOperator.operatorOr);
    	top.setSubqueries(new AssetQueryTerm[] {lhs, rhs});
    	
    	try {
    		AssetQueryTerm.validate(top, dummyDefs);
    	} catch (DamEspException e) {
    		if (FaultCode.InvalidParameters == e.getFaultCode()) {
    			return;
    		}
    	}	
    	
    	fail();
    }
    
    public void testValidateAssetsByIdNoValues() {
    	AssetQueryTerm aqt = new AssetQueryTerm();
    	// No setValues call is made, so values stays at whatever the default constructor leaves,
    	// and that is expected to be rejected.
    	aqt.setOperator(QueryOperator.assetsById);
    	
    	try {
    		AssetQueryTerm.validate(aqt, dummyDefs);
    	} catch (DamEspException e) {
    		if (FaultCode.InvalidParameters == e.getFaultCode()) {
    			return;
    		}
    	}
    	fail();
    }
    
    public void testValidateAssetsByIdWithSubqueries() {
    	AssetQueryTerm aqt = new AssetQueryTerm();
    	aqt.setOperator(QueryOperator.assetsById);
    	aqt.setValues(new String[]{"1", "2"});
    	
    	AssetQueryTerm subq = new AssetQueryTerm();
    	subq.setOperator(QueryOperator.endsWithValue);
    	subq.setFieldName("foo");
    	subq.setValues(new String[]{"s"});
    	// addSubquery is used here instead of setSubqueries; the subquery is a valid endsWithValue
    	// term, so only its presence under assetsById is at issue.
    	aqt.addSubquery(subq);
    	
    	try {
    		AssetQueryTerm.validate(aqt, dummyDefs);
    	} catch (DamEspException e) {
    		if (FaultCode.InvalidParameters == e.getFaultCode()) {
    			return;
    		}
    	}
    	
    	fail();
    }
    
    public void testValidateAssetsByIdWithFieldName() {
    	AssetQueryTerm aqt = new AssetQueryTerm();
    	aqt.setOperator(QueryOperator.assetsById);
    	aqt.setValues(new String[]{"1", "2"});
    	// Ids together with a field name are expected to be rejected, even though "foo" is a known
    	// field.
    	aqt.setFieldName("foo");
    	
    	try {
    		AssetQueryTerm.validate(aqt, dummyDefs);
    	} catch (DamEspException e) {
    		if (FaultCode.InvalidParameters == e.getFaultCode()) {
    			return;
    		}
    	}
    	
    	fail();
    }
        
    /**
     * This test validates a query term for each null operator.
     */
    public void testValidateNullOperators() {
    	for (QueryOperator op : QueryOperator.values()) {
    		// Only operators matched by isNullOperator are tested; each gets a field name and no
    		// values or subqueries, and is expected to pass.
    		if (AssetQueryTerm.isNullOperator(op)) {
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			aqt.setOperator(op);
    			aqt.setFieldName(dummyFieldName);
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
    				fail("Error validating " + op.name() + " :" + e.getMessage());
    			}
    		}
    	}
    } 
    
    /**
     * All null operators disallow values so we should get an error for each.
     */
    public void testValidateNullOperatorsWithValues() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isNullOperator(op)) {
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			aqt.setOperator(op);
    			aqt.setFieldName(dummyFieldName);
    			// The single value "15" is the only thing added to an otherwise valid
    			// null-operator term.
    			aqt.setValues(new String[]{"15"});
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
    				if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					// continue moves on to the next operator when the expected fault arrives.
    					// Falling out of the catch any other way, or getting no exception, leads
    					// to the fail() below.
    					continue;
    				}
    			}
    			fail(op.name() + " does not support values, but the validtor did not issue an error.");
    		}
    	} 
    }
    
    /**
     * All null operators disallow subqueries so we should get an error for each.
     */
    public void testValidateNullOperatorsWithSubqueries() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isNullOperator(op)) {
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			aqt.setOperator(op);
    			aqt.setFieldName(dummyFieldName);
    			
    			AssetQueryTerm subq = new AssetQueryTerm();
    			subq.setOperator(QueryOperator.endsWithValue);
    			subq.setFieldName(dummyFieldName);
    			subq.setValues(new String[]{"s"});
    			// The subquery is itself valid, so the rejection depends only on a null operator
    			// having a subquery at all.
    			aqt.addSubquery(subq);
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
    				if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					continue;
    				}
    			}
    			fail(op.name() + " does not support subqueries but the validator did not issue an error.");
    		}
    	} 
    }
    
    /**
     * Null operations require that a fieldName be set so we should get an error for each.
     */
    public void testValidateNullOperatorsNoFieldName() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isNullOperator(op)) {
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			// Only the operator is set here; the field name is left as the constructor leaves
    			// it.
    			aqt.setOperator(op);
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
    				if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					continue;
    				}
    			}
    			fail(op.name() + " requires fieldName to be set, but the validator did not issue an error.");
    		}
    	} 
    }
    
    /**
     * Logical operators require the fieldName not be set, but also require two subqueries.
     * Here we test a valid logical query for each operator.
     */
    public void testValidateLogicalOperators() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isLogicalOperator(op)) {
    			// The logical term has no field name and no values. Its two subqueries are value
    			// terms on "foo" with one value each, which is the shape expected to pass.
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			aqt.setOperator(op);
    			
    			AssetQueryTerm lhs = new AssetQueryTerm();
    			lhs.setOperator(QueryOperator.startsWithValue);
    			lhs.setFieldName(dummyFieldName);
    			lhs.setValues(new String[]{"s"});
    			
    			AssetQueryTerm rhs = new AssetQueryTerm();
    			rhs.setOperator(QueryOperator.endsWithValue);
    			rhs.setFieldName(dummyFieldName);
    			rhs.setValues(new String[]{"d"});
    			aqt.setSubqueries(new AssetQueryTerm[] {lhs, rhs});
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
    				fail("Error validating " + op.name() + ": " + e.getMessage()); 
    			}
    		}
    	} 
    }
    
    /**
     * Logical operators require the fieldName not be set so we should get an error for each.
     */
    public void testValidateLogicalOperatorsWithFieldName() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isLogicalOperator(op)) {
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			aqt.setOperator(op);
    			// This is the same valid shape as in testValidateLogicalOperators, except that a
    			// field name is added.
    			aqt.setFieldName(dummyFieldName);
    			
    			AssetQueryTerm lhs = new AssetQueryTerm();
    			lhs.setOperator(QueryOperator.startsWithValue);
    			lhs.setFieldName(dummyFieldName);
    			lhs.setValues(new String[]{"s"});
    			
    			AssetQueryTerm rhs = new AssetQueryTerm();
    			rhs.setOperator(QueryOperator.endsWithValue);
    			rhs.setFieldName(dummyFieldName);
    			rhs.setValues(new String[]{"d"});
    			aqt.setSubqueries(new AssetQueryTerm[] {lhs, rhs});
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
    				if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					continue;
    				}
    			}
    			fail(op.name() + " requires fieldName to be set, but the validator did not issue an error.");
    		}
    	} 
    }
    
    /**
     * Logical operators do not allow values so we should get an error for each.
     */
    public void testValidateLogicalOperatorsWithValues() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isLogicalOperator(op)) {
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			aqt.setOperator(op);
    			// This is the same valid shape as in testValidateLogicalOperators, except that one
    			// value is added.
    			aqt.setValues(new String[]{"1"});
    			
    			AssetQueryTerm lhs = new AssetQueryTerm();
    			lhs.setOperator(QueryOperator.startsWithValue);
    			lhs.setFieldName(dummyFieldName);
    			lhs.setValues(new String[]{"s"});
    			
    			AssetQueryTerm rhs = new AssetQueryTerm();
    			rhs.setOperator(QueryOperator.endsWithValue);
    			rhs.setFieldName(dummyFieldName);
    			rhs.setValues(new String[]{"d"});
    			aqt.setSubqueries(new AssetQueryTerm[] {lhs, rhs});
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
    				if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					continue;
    				}
    			}
    			fail(op.name() + " requires fieldName to be set, but the validator did not issue an error.");
    		}
    	} 
    }
    
    /**
     * Logical operators require two subqueries so we should get an error when none are specified.
     */
    public void testValidateLogicalOperatorsNoSubqueries() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isLogicalOperator(op)) {
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			// A logical term with neither subqueries nor a field name is expected to be
    			// rejected.
    			aqt.setOperator(op);
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
    				if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					continue;
    				}
    			}
    			fail();
    		}
    	} 
    }
    
    /**
     * Logical operators require two subqueries so we should get an error when only one is specified.
     */
    public void testValidateLogicalOperatorsOneSubquery() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isLogicalOperator(op)) {
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			aqt.setOperator(op);
    			// The single subquery is an empty term, so the test passes whichever check raises
    			// InvalidParameters first.
    			aqt.addSubquery(new AssetQueryTerm());
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
    				if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					continue;
    				}
    			}
    			fail();
    		}
    	} 
    }
    
    /**
     * If the logical is not the top level in the query tree and there are more than two
     * subqueries specified, then validation should fail. 
     */
    public void testValidateLogicalOperatorsMoreThan2SubqueriesNotTopLevel() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isLogicalOperator(op)) {
    			AssetQueryTerm top = new AssetQueryTerm();
    			// The outer term is always operatorAnd; the operator under test, op, is used for
    			// the inner term that has three empty subqueries.
    			top.setOperator(QueryOperator.operatorAnd);
    			
    			AssetQueryTerm lhs = new AssetQueryTerm();
    			lhs.setOperator(QueryOperator.notNullValue);
    			lhs.setFieldName(dummyFieldName);
    			
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			aqt.setOperator(op);
    			aqt.addSubquery(new AssetQueryTerm());
    			aqt.addSubquery(new AssetQueryTerm());
    			aqt.addSubquery(new AssetQueryTerm());
    			
    			// The valid notNullValue leaf goes first, so the inner logical term sits second
    			// and does not trip the first-subquery rule; the rejection has to come from the
    			// nested term's subqueries.
    			top.addSubquery(lhs);
    			top.addSubquery(aqt);
    			try {
    				AssetQueryTerm.validate(top, dummyDefs);
    			} catch (DamEspException e) {
    				if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					continue;
    				}
    			}
    			fail();
    		}
    	} 
    }
    
    /**
     * If there are more than two subqueries specified and the logical is the top level in the
     * query tree, then validation should succeed.
     */
    public void testValidateLogicalOperatorsTopLevelWithMoreThan2Subqueries() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isLogicalOperator(op)) {
    			AssetQueryTerm top = new AssetQueryTerm();
    			// Here op is at the root and has three valid leaf subqueries, which is expected to
    			// pass. Compare the previous test, where the same count one level down is
    			// rejected.
    			top.setOperator(op);
    			
    			AssetQueryTerm aqt1 = new AssetQueryTerm();
    			aqt1.setOperator(QueryOperator.notNullValue);
    			aqt1.setFieldName(dummyFieldName);
    			
    			AssetQueryTerm aqt2 = new AssetQueryTerm();
    			aqt2.setOperator(QueryOperator.startsWithValue);
    			aqt2.setFieldName(dummyFieldName);
    			aqt2.setValues(new String[]{"s"});
    			
    			AssetQueryTerm aqt3 = new AssetQueryTerm();
    			aqt3.setOperator(QueryOperator.endsWithValue);
    			aqt3.setFieldName(dummyFieldName);
    			aqt3.setValues(new String[]{"w"});
    			
    			top.addSubquery(aqt1);
    			top.addSubquery(aqt2);
    			top.addSubquery(aqt3);
    			try {
    				AssetQueryTerm.validate(top, dummyDefs);
    			} catch (DamEspException e) {
    				fail();
    			}
    		}
    	} 
    }
    
    /**
     * Each of more than two top level subqueries is validated: one missing its value, or naming an
     * unknown field, fails.
     */
    public void testValidateTopLevelWithMoreThan2SubqueriesChecksEach() {
        // The constructor arguments, as used throughout this file, are operator, fieldName, values
        // and subqueries.
        AssetQueryTerm leaf = new AssetQueryTerm(QueryOperator.notNullValue, dummyFieldName, null, null);
        AssetQueryTerm noValue = new AssetQueryTerm(QueryOperator.equalValue, dummyFieldName, null, null);
        AssetQueryTerm unknown = new AssetQueryTerm(QueryOperator.notNullValue, "unknown", null, null);
        // Each bad term is placed third, after two valid leaves, so the test only passes if
        // validation reaches subqueries beyond the first two.
        for (AssetQueryTerm bad : new AssetQueryTerm[] { noValue, unknown }) {
            // top is declared inside the loop, so it is effectively final and the lambda below can
            // capture it.
            AssetQueryTerm top = new AssetQueryTerm(QueryOperator.operatorOr, null, null, new AssetQueryTerm[] { leaf, leaf, bad });
            // fault runs the lambda and its result is compared with InvalidParameters; a top-level
            // Or over two leaves and a bad term must yield that code.
            assertEquals(FaultCode.InvalidParameters, fault(() -> AssetQueryTerm.validate(top, dummyDefs)));
        }
    }
    
    /**
     * Here the top level logical has more than two subqueries, one of which is another logical.
     * Validation should fail.
     */
    public void testValidateLogicalOperatorsTopLevelWithMoreThan2SubqueriesOneALogical() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isLogicalOperator(op)) {
    			AssetQueryTerm top = new AssetQueryTerm();
    			top.setOperator(op);
    			
    			AssetQueryTerm aqt1 = new AssetQueryTerm();
    			aqt1.setOperator(QueryOperator.notNullValue);
    			aqt1.setFieldName(dummyFieldName);
    			
    			AssetQueryTerm aqt2 = new AssetQueryTerm();
    			aqt2.setOperator(QueryOperator.startsWithValue);
    			aqt2.setFieldName(dummyFieldName);
    			aqt2.setValues(new String[]{"s"});
    			
    			AssetQueryTerm aqt3 = new AssetQueryTerm();
    			aqt3.setOperator(QueryOperator.operatorOr);
    			// The nested Or holds two empty terms, so the test accepts InvalidParameters
    			// whether it comes from the nested logical term's position or from its contents.
    			aqt3.addSubquery(new AssetQueryTerm());
    			aqt3.addSubquery(new AssetQueryTerm());
    			
    			top.addSubquery(aqt1);
    			top.addSubquery(aqt2);
    			top.addSubquery(aqt3);
    			try {
    				AssetQueryTerm.validate(top, dummyDefs);
    			} catch (DamEspException e) {
    				if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					continue;
    				}
    			}
    			fail("Error validating " + op.name() + ": validator allowed top level query with more than 1 subqueries one of which was another.");
    		}
    	} 
    }
    
    /**
     * Make sure that we get a validation error if the first subquery of a logical term is itself a logical.
     */
    public void testValidateLogicalOperatorsFirstSubqueryLogical() {
    	for (QueryOperator op : QueryOperator.values()) {
    		if (AssetQueryTerm.isLogicalOperator(op)) {
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			aqt.setOperator(op);
    			
    			AssetQueryTerm lhs = new AssetQueryTerm();
    			// This left-hand Or holds two empty terms, and the right-hand side is a valid
    			// endsWithValue leaf.
    			lhs.setOperator(QueryOperator.operatorOr);
    			lhs.addSubquery(new AssetQueryTerm());
    			lhs.addSubquery(new AssetQueryTerm());
    			
    			AssetQueryTerm rhs = new AssetQueryTerm();
    			rhs.setOperator(QueryOperator.endsWithValue);
    			rhs.setFieldName(dummyFieldName);
    			rhs.setValues(new String[]{"d"});
    			aqt.setSubqueries(new AssetQueryTerm[] {lhs, rhs});
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
    				if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					continue;
    				}
    			}
    			fail("First subquery of a logical operator cannot be another logical operator: " + op.name());
    		}
    	} 
    }
    
    /**
     * Here we construct a query for every value operator and execute validation on each.
     */
    public void testValidateValueOperators() {
   	 for (QueryOperator op : QueryOperator.values()) {
		 // Excluded from this loop are logical, null and id operators; date-range operators, which
		 // take one integer value or none; and value-count operators, which need a multivalued
		 // field and an integer value. Every remaining operator is given the single value "s" on
		 // the single-valued string field "foo" and is expected to pass.
		 if (!AssetQueryTerm.isLogicalOperator(op) && !AssetQueryTerm.isNullOperator(op) &&
				 !isIdOperation(op) && !AssetQueryTerm.isDateRangeWithOneValueOperator(op)
				 && !AssetQueryTerm.isDateRangeWithNoValuesOperator(op)
				 && !AssetQueryTerm.isValueCountOperator(op)) {
			 AssetQueryTerm aqt = new AssetQueryTerm();
			 aqt.setOperator(op);
			 aqt.setFieldName(dummyFieldName);
			 aqt.setValues(new String[] {"s"});
			 
			 try {
				 AssetQueryTerm.validate(aqt, dummyDefs);
			 } catch (DamEspException e) {
				 fail("Error validating " + op.name() + ": " + e.getMessage());
			 }
		 }
   	 	}   	
    }
    
    /**
     * Builds a term with no subqueries. Any argument may be null, which is how the value-count
     * test checks a missing field name.
     */
    private AssetQueryTerm makeQueryTerm(QueryOperator op, String fieldName, String[] values) {
		AssetQueryTerm aqt = new AssetQueryTerm();
		aqt.setOperator(op);
		aqt.setFieldName(fieldName);
		aqt.setValues(values);
		return aqt;
    } 
    
    public void testValueCountOperators() {
    	// These three value-count operators are each checked against the same seven cases.
    	QueryOperator[] vcOps = {QueryOperator.valueCountEquals, QueryOperator.valueCountGreaterThan, 
    			QueryOperator.valueCountLessThan};
    	for (QueryOperator op: vcOps) {
    		// test valid operation
    		try {
        		// The value "0" on the multivalued field is accepted, so zero is the lowest count
        		// that validates.
        		AssetQueryTerm.validate(makeQueryTerm(op, multivaluedFieldName, new String[] {"0"}), dummyDefs);
        	} catch (DamEspException e) {
        		fail("Error validating " + op.name() + ": " + e.getMessage());
        	}
    		
    		try {
        		AssetQueryTerm.validate(makeQueryTerm(op, dummyFieldName, new String[] {"0"}), dummyDefs);
        		// fail() comes right after validate, so it runs only when validate does not throw.
        		fail(op.name() + " should be invalid for single valued field");
        	} catch (DamEspException e) {
        		assertEquals(e.getFaultCode(), FaultCode.InvalidParameters);
        	}
    		
    		try {
        		// A null field name is expected to give InvalidParameters here, not the
        		// UnexpectedError seen when the definitions map itself is null or empty.
        		AssetQueryTerm.validate(makeQueryTerm(op, null, new String[] {"0"}), dummyDefs);
        		fail(op.name() + " should be invalid for null field");
        	} catch (DamEspException e) {
        		assertEquals(e.getFaultCode(), FaultCode.InvalidParameters);
        	}
    		
    		try {
        		AssetQueryTerm.validate(makeQueryTerm(op, "unknown", new String[] {"0"}), dummyDefs);
        		fail(op.name() + " should be invalid for unkown field");
        	} catch (DamEspException e) {
        		assertEquals(e.getFaultCode(), FaultCode.InvalidParameters);
        	}
    		
    		try {
    			// Two values are rejected even though both parse as counts that are zero or more.
    			AssetQueryTerm.validate(makeQueryTerm(op, multivaluedFieldName, new String[] {"0", "3"}), dummyDefs);
    			fail(op.name() + " should be invalid for multiple query values");
        	} catch (DamEspException e) {
        		assertEquals(e.getFaultCode(), FaultCode.InvalidParameters);
        	}

    		try {
    			AssetQueryTerm.validate(makeQueryTerm(op, multivaluedFieldName, new String[] {"s"}), dummyDefs);
    			fail(op.name() + " should be invalid for non-integer values");
        	} catch (DamEspException e) {
        		assertEquals(e.getFaultCode(), FaultCode.InvalidParameters);
        	}
    		try {
    			// "-1" parses as an integer, so this case separates the sign check from the parse
    			// check above.
    			AssetQueryTerm.validate(makeQueryTerm(op, multivaluedFieldName, new String[] {"-1"}), dummyDefs);
    			fail(op.name() + " should be invalid for negative values");
        	} catch (DamEspException e) {
        		assertEquals(e.getFaultCode(), FaultCode.InvalidParameters);
        	}
    	}
    }
    
    
    /**
     * Here we check that each value operator throws an exception if the values field is null.
     */
    public void testValidateValueOperatorsNoValue() {
   	 for (QueryOperator op : QueryOperator.values()) {
		 // Unlike testValidateValueOperators, this loop keeps the date-range one-value and
		 // value-count operators, so each of them must also reject a term with no values.
		 // Date-range operators that take no values are left out.
		 if (!AssetQueryTerm.isLogicalOperator(op) && !AssetQueryTerm.isNullOperator(op) &&
				 !isIdOperation(op) && !AssetQueryTerm.isDateRangeWithNoValuesOperator(op)) {
			 AssetQueryTerm aqt = new AssetQueryTerm();
			 aqt.setOperator(op);
			 aqt.setFieldName(dummyFieldName);
			 
			 try {
				 AssetQueryTerm.validate(aqt, dummyDefs);
			 } catch (DamEspException e) {
				 if (FaultCode.InvalidParameters == e.getFaultCode()) {
					 continue;
				 }
			 }
			 fail(op.name() + " requires exactly one value but the validator did not issue an error.");
		 }
   	 	}
    }
    
    /**
     * Here we check that each value operator throws an exception if the values field contains too many values.
     */
    public void testValidateValueOperatorsTooManyValues() {
   	 for (QueryOperator op : QueryOperator.values()) {
		 if (!AssetQueryTerm.isLogicalOperator(op) && !AssetQueryTerm.isNullOperator(op) &&
				 !isIdOperation(op)) {
			 // This loop also keeps both kinds of date-range operator and the value-count
			 // operators, so each must reject the two values "foo" and "bar".
			 AssetQueryTerm aqt = new AssetQueryTerm();
			 aqt.setOperator(op);
			 aqt.setFieldName(dummyFieldName);
			 aqt.setValues(new String[]{"foo", "bar"});
			 
			 try {
				 AssetQueryTerm.validate(aqt, dummyDefs);
			 } catch (DamEspException e) {
				 if (FaultCode.InvalidParameters == e.getFaultCode()) {
					 continue;
				 }
			 }
			 
			 fail(op.name() + " requires exactly one value but the validator did not issue an error.");
		 }
   	 	}
    }
    
    /**
     * Here we check that each value operator throws an exception if the fieldName is not set.
     */
    public void testValidateValueOperatorsNoFieldName() {
   	 for (QueryOperator op : QueryOperator.values()) {
		 // Operators matched by isUnparsedQueryString are left out, so this test makes no claim
		 // about whether they need a field name.
		 if (!AssetQueryTerm.isLogicalOperator(op) && !AssetQueryTerm.isNullOperator(op) &&
				 !isIdOperation(op) && !AssetQueryTerm.isUnparsedQueryString(op)) {
			 AssetQueryTerm aqt = new AssetQueryTerm();
			 aqt.setOperator(op);
			 aqt.setValues(new String[] {"bar"});
			 
			 try {
				 AssetQueryTerm.validate(aqt, dummyDefs);
			 } catch (DamEspException e) {
				 if (FaultCode.InvalidParameters == e.getFaultCode()) {
					 continue;
				 }
			 }
			 fail(op.name() + " requires exactly one value but the validator did not issue an error.");
		 }
   	 	}
    }
    
    /**
     * Here we check that each value operator throws an exception if any subqueries are specified.
     */
    public void testValidateValueOperatorsWithSubqueries() {
    	for (QueryOperator op : QueryOperator.values()) {
    		 if (!AssetQueryTerm.isLogicalOperator(op) && !AssetQueryTerm.isNullOperator(op) &&
    				 !isIdOperation(op)) {
    			 AssetQueryTerm aqt = new AssetQueryTerm();
    			 aqt.setFieldName(dummyFieldName);
    			 aqt.setOperator(op);
    			 aqt.setValues(new String[]{"bar"});
    			 
    			 AssetQueryTerm subq = new AssetQueryTerm();
    			 subq.setOperator(QueryOperator.endsWithValue);
    			 subq.setFieldName(dummyFieldName);
    			 subq.setValues(new String[]{"s"});
    			 // The subquery is a valid endsWithValue term, so the rejection depends only on a
    			 // value operator carrying a subquery.
    			 aqt.addSubquery(subq);
    			 
    			 try {
    				 AssetQueryTerm.validate(aqt, dummyDefs);
    			 } catch (DamEspException e) {
    				 if (FaultCode.InvalidParameters == e.getFaultCode()) {
    					 continue;
    				 }
    			 }
    			 fail(op.name() + " requires exactly one value but the validator did not issue an error.");
    		 }
      	 }
    }
    
    public void testValidateRelativeDateTerm() {
    	for (QueryOperator op : QueryOperator.values()) {
    		// Each date-range operator that takes one value is tried three times: "bar" (not an
    		// integer) and "0" (not above zero) must be rejected, and "99" must pass.
    		if (AssetQueryTerm.isDateRangeWithOneValueOperator(op)) {
    			AssetQueryTerm aqt = new AssetQueryTerm();
    			aqt.setFieldName(dummyFieldName);
    			aqt.setOperator(op);
    			aqt.setValues(new String[]{"bar"});
    			
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    				fail(op.name() + " requires value to be parseable as an integer but the validator did not issue an error.");
    			} catch (DamEspException e) {
    				assertEquals(FaultCode.InvalidParameters, e.getFaultCode());
    			}
    			
    			try {
    				aqt.setValues(new String[]{"0"});
    				AssetQueryTerm.validate(aqt, dummyDefs);
    				fail(op.name() + " requires a positive value but the validator did not issue an error.");
    			} catch (DamEspException e) {
					assertEquals(FaultCode.InvalidParameters, e.getFaultCode());
    			}
    			aqt.setValues(new String[]{"99"});
    			try {
    				AssetQueryTerm.validate(aqt, dummyDefs);
    			} catch (DamEspException e) {
					 fail("Error validating " + op.name() + ": " + e.getMessage());
    			}
    		}
    	}
    }
    
    /**
     * A nested query is written as XML that reads back into the same tree; the And node has no
     * values.
     */
    public void testToXmlNestedQuery() throws Exception {
        // The leaf has one value; the nullValue leaf on the multivalued field is given neither
        // values nor subqueries.
        AssetQueryTerm eq = new AssetQueryTerm(QueryOperator.equalValue, dummyFieldName, new String[] { "a" }, null);
        AssetQueryTerm isNull = new AssetQueryTerm(QueryOperator.nullValue, multivaluedFieldName, null, null);
        // toXml is static and returns the serialized tree as a String.
        String xml = AssetQueryTerm.toXml(new AssetQueryTerm(QueryOperator.operatorAnd, null, null,
                new AssetQueryTerm[] { eq, isNull }));

        // The XML is read back with Simple XML's Persister, so AssetQueryTerm must be readable by
        // that library for the round trip to work.
        AssetQueryTerm back = new org.simpleframework.xml.core.Persister().read(AssetQueryTerm.class, xml);
        assertEquals(QueryOperator.operatorAnd, back.getOperator());
        AssetQueryTerm[] subs = back.getSubqueries();
        // The subquery count and order must survive the round trip: eq comes back first and isNull
        // second.
        assertEquals(2, subs.length);
        assertEquals(dummyFieldName, subs[0].getFieldName());
        // The first leaf's single value "a" must be restored at index 0.
        assertEquals("a", subs[0].getValues()[0]);
        assertEquals(QueryOperator.nullValue, subs[1].getOperator());
        assertEquals(multivaluedFieldName, subs[1].getFieldName());
    }

    /**
     * Matches both id operators, assetsById and assetsNotHavingId, so the operator loops can skip
     * them together; testValidateAssetsById and the tests after it cover assetsById directly.
     */
    private boolean isIdOperation(QueryOperator op) {
    	return (QueryOperator.assetsById == op || QueryOperator.assetsNotHavingId == op);
    }
}
