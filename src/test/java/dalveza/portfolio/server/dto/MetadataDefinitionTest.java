/*
 * Table-driven test of MetadataDefinition.isValidXmpTag. Each TestData pairs a tag with its
 * expected outcome, and the single test method checks every pair in turn.
 */
package dalveza.portfolio.server.dto;

import junit.framework.TestCase;

public class MetadataDefinitionTest
  extends TestCase
{
  private static class TestData
  {
    String tag;
    boolean shouldSucceed;

    public TestData( String tag,
                     boolean shouldSucceed )
    {
      this.tag = tag;
      this.shouldSucceed = shouldSucceed;
    }
  }

  /**
   * Covers null and empty tags, leading, trailing and doubled colons, and a digit as the first
   * character. The last tag puts '.', '-', a digit and a combining mark from the 0300-036F
   * name-character range after a valid start letter.
   */
  private static TestData[] testData = { new TestData( null, false ),
                                         new TestData( "", false ),
                                         new TestData( ":", false ),
                                         new TestData( "a:", false ),
                                         new TestData( "a:b:", false ),
                                         new TestData( ":a", false ),
                                         new TestData( "a::b", false ),
                                         new TestData( "a:b::c", false ),
                                         new TestData( "a:b", true ),
                                         new TestData( "3:b", false ),
                                         new TestData( "a3:b", true ),
                                         new TestData( "A.-5c\u0301:a", true )
  };

  public void test()
    throws Exception
  {
    for ( TestData td : testData )
    {
      // An assert throws at the first mismatch, so later cases are not run. The message names the
      // offending tag.
      boolean result = MetadataDefinition.isValidXmpTag( td.tag );

      if ( td.shouldSucceed )
      {
        assertTrue( "Tag " + td.tag + " should be valid",
                    result );
      }
      else
      {
        assertFalse( "Tag " + td.tag + " should be invalid",
                     result );
      }
    }
  }
}
