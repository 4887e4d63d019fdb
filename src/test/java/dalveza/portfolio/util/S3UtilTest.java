package dalveza.portfolio.util;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.AmazonS3Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.apache.commons.io.FileUtils;

import junit.framework.TestCase;

/**
 * S3Util against stubs/cognito.py and stubs/s3.py, each on port 443 of its own loopback address.
 * The JVM must run with -Djdk.net.hosts.file=stubs/aws-hosts and -Dcom.amazonaws.sdk.disableCertChecking=true
 * (the pom's surefire argLine), which send the SDK's own AWS host names there.
 */
public class S3UtilTest extends TestCase {

	private static final String BUCKET = "dalveza-test";

	/**
	 * Fixed keys for the overloads that take credentials explicitly.
	 */
	private final BasicAWSCredentials creds = new BasicAWSCredentials("access", "secret");
	private File dir;
	private StandIn cognito;
	private StandIn s3;

	@Override
	protected void setUp() throws Exception {
		// Without the hosts file the SDK would resolve the real AWS host names, so the test stops
		// here with a clear message.
		assertNotNull("needs -Djdk.net.hosts.file=stubs/aws-hosts", System.getProperty("jdk.net.hosts.file"));
		dir = Files.createTempDirectory("s3util").toFile();
		File key = new File(dir, "key.pem");
		File cert = new File(dir, "cert.pem");
		Process p = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1", "-nodes", "-days", "1",
				"-subj", "/CN=amazonaws.com", "-keyout", key.getPath(), "-out", cert.getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, p.waitFor());
		File pem = new File(dir, "stand-in.pem");
		Files.write(pem.toPath(), (Files.readString(key.toPath()) + Files.readString(cert.toPath())).getBytes());
		cognito = StandIn.start("cognito.py", 443, "127.0.0.2", pem.getPath());
		s3 = StandIn.start("s3.py", 443, "127.0.0.3", pem.getPath());
	}

	@Override
	protected void tearDown() throws Exception {
		if (s3 != null) s3.stop();
		if (cognito != null) cognito.stop();
		FileUtils.deleteDirectory(dir);
	}

	private static byte[] random(int size) {
		byte[] data = new byte[size];
		// Seeding with the size makes the bytes repeatable for a given size while differing
		// between sizes.
		new Random(size).nextBytes(data);
		return data;
	}

	private byte[] put(String key, int size) throws Exception {
		byte[] data = random(size);
		// The size is passed as the stream length, with one metadata entry, origin=test.
		S3Util.pushToS3(creds, BUCKET, key, new ByteArrayInputStream(data), size, Collections.singletonMap("origin", "test"));
		return data;
	}

	private byte[] get(String key) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		S3Util.getObject(creds, BUCKET, key, out);
		return out.toByteArray();
	}

	/** Pushes a file of size random bytes with pushToS3, which takes Cognito credentials. */
	private byte[] pushFile(String key, int size) throws Exception {
		File file = new File(dir, "upload.bin");
		byte[] data = random(size);
		Files.write(file.toPath(), data);
		S3Util.pushToS3(BUCKET, key, file.getPath());
		return data;
	}

	private byte[] range(String key, long offset, long length) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		S3Util.getObjectWithRange(creds, BUCKET, key, offset, length, out);
		return out.toByteArray();
	}

	public void testPushFileWithCognitoIdentityThenWholeGet() throws Exception {
		// The key has a space and a folder part, and 70000 bytes stays below the multipart
		// threshold.
		byte[] data = pushFile("folder/upload 1.bin", 70000);
		assertTrue(Arrays.equals(data, get("folder/upload 1.bin")));
		// the upload's worker threads end with it
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads carrying the SDK worker prefix are checked, and each gets 5 s to finish
			// before the test fails.
			if (t.getName().startsWith("s3-transfer-manager-worker-")) {
				t.join(5000);
				assertFalse(t.getName(), t.isAlive());
			}
		}
	}

	/** Above the TransferManager's 16 MB threshold the SDK uploads the file in 5 MB parts. */
	public void testPushFileInPartsThenWholeLengthAndRange() throws Exception {
		// 17 << 20 is 17,825,792 bytes. That is just above 16 MB, so the SDK sends four parts:
		// three of 5 MB and one of 2 MB.
		byte[] data = pushFile("big.bin", 17 << 20);
		assertTrue(Arrays.equals(data, get("big.bin")));
		assertEquals(data.length, S3Util.getObjectLength(creds, BUCKET, "big.bin"));
		// The offset is 5,242,780, so the 200 bytes are the last 100 of the first part and the
		// first 100 of the second.
		int offset = (5 << 20) - 100; // across the first two parts
		assertTrue(Arrays.equals(Arrays.copyOfRange(data, offset, offset + 200), range("big.bin", offset, 200)));
	}

	public void testPushStreamThenObjectLength() throws Exception {
		put("stream.bin", 1234);
		assertEquals(1234L, S3Util.getObjectLength(creds, BUCKET, "stream.bin"));
	}

	public void testRangedGetGivesBothEnds() throws Exception {
		byte[] data = put("ranged.bin", 500);
		// Offset 100 with length 50 must return exactly bytes 100 to 149, so neither end is off by
		// one.
		assertTrue(Arrays.equals(Arrays.copyOfRange(data, 100, 150), range("ranged.bin", 100, 50)));
	}

	public void testDeleteThenGone() throws Exception {
		put("gone.bin", 10);
		S3Util.deleteFromS3(creds, BUCKET, "gone.bin");
		try {
			S3Util.getObjectLength(creds, BUCKET, "gone.bin");
			fail("deleted object still there");
		} catch (AmazonS3Exception e) {
			// After the delete, the length call must throw AmazonS3Exception with status 404.
			assertEquals(404, e.getStatusCode());
		}
	}

	public void testPushRejectsNullOrEmptyParameters() throws Exception {
		// There is one bad value per position: a null bucket, an empty key and a null file path.
		// Each must give the same message.
		String[][] bad = {{null, "k", "f"}, {BUCKET, "", "f"}, {BUCKET, "k", null}};
		for (String[] b : bad) {
			try {
				S3Util.pushToS3(b[0], b[1], b[2]);
				fail("accepted " + Arrays.toString(b));
			} catch (IllegalArgumentException e) {
				assertEquals("illegal null or empty parameter", e.getMessage());
			}
		}
	}
}
