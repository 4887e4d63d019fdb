/*
 * Carries a single count from an asset removal: the number of locked assets not removed, zero
 * unless set.
 */
package dalveza.portfolio.server.dto;

public class RemoveAssetsResult
{
  private int numberOfLockedAssetsNotRemoved;

  public int getNumberOfLockedAssetsNotRemoved()
  {
    return numberOfLockedAssetsNotRemoved;
  }

  public void setNumberOfLockedAssetsNotRemoved(int numberOfLockedAssetsNotRemoved)
  {
    this.numberOfLockedAssetsNotRemoved = numberOfLockedAssetsNotRemoved;
  }
}
