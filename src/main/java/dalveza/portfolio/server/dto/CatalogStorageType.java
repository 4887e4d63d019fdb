/*
 * Names the three storage types a catalog can have.
 */
package dalveza.portfolio.server.dto;

public enum CatalogStorageType
{
	Filesystem,
	Vault,
	S3;
}
