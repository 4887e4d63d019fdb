package dalveza.portfolio.util;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.cognitoidentity.model.Credentials;
import com.amazonaws.services.cognitoidentity.model.GetCredentialsForIdentityRequest;
import com.amazonaws.services.cognitoidentity.model.GetCredentialsForIdentityResult;
import com.amazonaws.services.cognitoidentity.model.GetIdRequest;
import com.amazonaws.services.cognitoidentity.model.GetIdResult;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * S3 helpers. Every call creates a new client; nothing is cached between calls.
 */
public class S3Util {

	/*
	 * Pushes a local file up to S3 using temporary credentials obtained
	 * from an anonymous Cognito identity.
	 */
	public static void pushToS3(String bucketName, String keyName, String filePath) throws Exception
	{
		// Rejects a null or empty bucket, key or path before any network call is made.
		if (bucketName == null || bucketName.equals("") || keyName == null || keyName.equals("") || filePath == null || filePath.equals(""))
		{
			throw new IllegalArgumentException("illegal null or empty parameter");
		}

		/*
		 * To get temporary credentials we need to call the Amazon
		 * Cognito Identity service, we do this using an UNSIGNED
		 * client because they do not have/need identities yet!
		 */
		AmazonCognitoIdentityClient cidClient = new AmazonCognitoIdentityClient( new AnonymousAWSCredentials() );
		// The identity pool id is a fixed string. Every call asks Cognito for a new identity.
		GetIdRequest idRequest = new GetIdRequest().withIdentityPoolId( "IDENTITY_POOL_ID" );
		GetIdResult idResult = cidClient.getId( idRequest );

		/*
		 * With an identity we can get temporary AWS credentials
		 * that will allow us to upload the file.
		 */
		GetCredentialsForIdentityRequest request = new GetCredentialsForIdentityRequest();
		request.setIdentityId( idResult.getIdentityId() );

		GetCredentialsForIdentityResult response = cidClient.getCredentialsForIdentity( request );
		cidClient.shutdown();

		/*
		 * We now have the identity credentials we can use to upload
		 * the file to the s3 bucket. These will be temporary.
		 */
		PutObjectRequest put = new PutObjectRequest(bucketName,keyName,new File(filePath));

		/*
		 * We specify that we want to grant bucket owner full
		 * control to whatever file we upload
		 */
		put.setCannedAcl(CannedAccessControlList.BucketOwnerFullControl);

		/*
		 * Create the S3 client using the temporary identity credentials
		 */
		Credentials identityCredentials = response.getCredentials();
		BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(
				identityCredentials.getAccessKeyId(),
				identityCredentials.getSecretKey(),
				identityCredentials.getSessionToken()
		);

		// A new TransferManager is made per upload and shut down after it, with its worker
		// threads and its S3 client.
		TransferManager tm = new TransferManager(sessionCredentials);
		try {
			Upload upload = tm.upload(put);
			// Blocks until done; a failed upload throws from here.
			upload.waitForCompletion();
		} finally {
			tm.shutdownNow();
		}
	}


	/**
	 * Returns fixed credentials. refresh() does nothing, so expired session credentials keep
	 * failing until the caller passes new ones.
	 */
	private static class StaticCredentialsProvider implements AWSCredentialsProvider{

		private AWSCredentials creds;

		public StaticCredentialsProvider(AWSCredentials creds){
			this.creds = creds;
		}

		@Override
		public AWSCredentials getCredentials() {
			return this.creds;
		}

		@Override
		public void refresh() {}
	}

	/**
	 * size must equal the number of bytes in the stream. Without a content length, the SDK would
	 * buffer the whole stream in memory.
	 */
	public static void pushToS3(AWSCredentials creds, String bucket, String key, InputStream is, long size, Map<String,String> userMetadata) throws Exception{

		AmazonS3 s3client = new AmazonS3Client(new StaticCredentialsProvider(creds));
		ObjectMetadata metadata = new ObjectMetadata();
		// An empty map is skipped, so the metadata keeps its default user metadata.
		if (userMetadata != null && !userMetadata.isEmpty()){
			metadata.setUserMetadata(userMetadata);
		}
		metadata.setContentLength(size);
		s3client.putObject(bucket, key, is, metadata);
 	}

	public static void deleteFromS3(AWSCredentials creds, String bucket, String key) throws Exception{
		AmazonS3 s3client = new AmazonS3Client(new StaticCredentialsProvider(creds));
		s3client.deleteObject(bucket, key);
	}


	public static long getObjectLength(AWSCredentials creds, String bucket, String key) throws Exception{
		AmazonS3 s3client = new AmazonS3Client(new StaticCredentialsProvider(creds));
		ObjectMetadata om = s3client.getObjectMetadata(bucket, key);
		return om.getContentLength();
	}

	public static void getObjectWithRange(AWSCredentials creds, String bucket, String key, long offset, long length, OutputStream out) throws Exception{
		AmazonS3 s3client = new AmazonS3Client(new StaticCredentialsProvider(creds));

		GetObjectRequest request = new GetObjectRequest(bucket, key);
		// S3 byte ranges include both ends, hence the -1. Example: offset 100 and length 50
		// request bytes 100 through 149. A length of zero or less gives an invalid range.
		request.setRange(offset, offset + length - 1);

		// try-with-resources closes the object stream, which releases the HTTP connection back to
		// the pool.
		try (InputStream is = s3client.getObject(request).getObjectContent()){
			// out is not closed here; the caller owns it.
			IOUtils.copy(is, out);
		}
	}

	public static void getObject(AWSCredentials creds, String bucket, String key, OutputStream out) throws Exception{
		AmazonS3 s3client = new AmazonS3Client(new StaticCredentialsProvider(creds));

		try (InputStream is = s3client.getObject(bucket, key).getObjectContent()){
			IOUtils.copy(is, out);
		}
	}
}
