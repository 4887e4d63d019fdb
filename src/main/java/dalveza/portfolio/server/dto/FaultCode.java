/*
 * Codes for reporting failures. Callers pass a constant along with a message key, as in
 * DamEspException(FaultCode.InvalidParameters, "InvalidServiceDescription"). The last three
 * constants cover email server configuration problems.
 */
package dalveza.portfolio.server.dto;

/**
 * Portfolio fault codes.
 */
public enum FaultCode
{
  AlreadyExists,
  FileNotFound,
  DuplicateFile,
  DuplicateItem,
  ImageGenerationError,
  InsufficientPrivileges,
  InvalidCredentials,
  InvalidOperation,
  InvalidParameters,
  InvalidPath,
  PathTooLong,
  ItemNotFound,
  LicenseCountExceeded,
  AssetCapExceeded,
  MetadataEmbeddingFailed,
  NotSerialized,
  NotAllowed,
  OperationTimedOut,
  SessionExpired,
  UnexpectedError,
  ContainsExistingFolder,
  FileInUse,
  UnsupportedType,
  ServerRestartRequired,
  ItemExcluded,
  MalformedQueryString,
  InvalidCharacterEncoding,
  FileCheckedOut,
  FileLocked,
  EmailServerConfigurationNotFound,
  EmailServerConfigurationAuthenticationFailed,
  EmailServerConfigurationInvalid;
}
