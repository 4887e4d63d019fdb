/*
 * Checks how JobStatus stores named details, and how copy carries the id, status, description,
 * details and asset data across.
 */
package dalveza.portfolio.server.dto;

import junit.framework.TestCase;

public class JobStatusTest extends TestCase {
    public void testDetails() {
        JobStatus s = new JobStatus();
        s.addJobDetail(JobDetailType.totalFiles, "12");
        // After two adds of the same type, lookup returns the first value, 12, not the later 13.
        s.addJobDetail(JobDetailType.totalFiles, "13");
        assertEquals("totalFiles", s.getJobDetails()[0].getName());
        assertEquals(12, s.detailAsInt(JobDetailType.totalFiles));
        assertNull(s.detail(JobDetailType.currentIndex));
    }

    public void testCopyWithAndWithoutDetails() {
        JobStatus s = new JobStatus();
        s.setJobId("j1");
        s.setStatus(JobStatusType.complete);
        s.setDescription("d");
        s.addJobDetail(JobDetailType.filesWithErrors, "1");
        s.getAssetData().add(new Asset());

        JobStatus full = s.copy(true);
        assertEquals("j1", full.getJobId());
        assertEquals(s.getStatus(), full.getStatus());
        assertEquals("d", full.getDescription());
        assertEquals("1", full.detail(JobDetailType.filesWithErrors));
        assertEquals(1, full.getAssetData().size());

        // Without details, the copy keeps the id but has no details and no asset data.
        JobStatus bare = s.copy(false);
        assertEquals("j1", bare.getJobId());
        assertEquals(0, bare.getJobDetails().length);
        assertEquals(0, bare.getAssetData().size());
        // A detail added to the source after copying does not appear in the full copy, so the two
        // do not share details.
        s.addJobDetail(JobDetailType.totalFiles, "2");
        assertNull(full.detail(JobDetailType.totalFiles));
    }
}
