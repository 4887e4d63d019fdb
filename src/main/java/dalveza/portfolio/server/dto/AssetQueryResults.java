package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetQueryResults {

    private int totalNumberOfAssets;
    private Collection<Asset> assets = new ArrayList<Asset>();
    private String queryCacheId;

    private Cluster[] clusters;

    /**
     *
     * @return totalNumberOfAssets.
     */
    public int getTotalNumberOfAssets() {
        return totalNumberOfAssets;
    }

    /**
     * Note that any assets within a cluster count towards this total
     *
     * @param totalNumberOfAssets The totalNumberOfAssets to set.
     */
    public void setTotalNumberOfAssets(int totalNumberOfAssets) {
        // The clustered count is added at call time, so call setClusters first or those assets are
        // left out. Calling setClusters afterwards does not update this total.
        this.totalNumberOfAssets = totalNumberOfAssets + getTotalNumberOfClusteredAssets();
    }

    public int getTotalNumberOfClusteredAssets() {
        int totalClusteredAssets = 0;
        if (null != this.clusters) {
            for (Cluster c : this.clusters) {
                totalClusteredAssets += c.getCount();
            }
        }
        return totalClusteredAssets;
    }

    /**
     *
     * @return The assets.
     */
    public Asset [] getAssets() {
        if (null == assets) {
            return new Asset [0];
        }
        return assets.toArray(new Asset[0]);
    }

    /**
     *
     * @param assets The assets to set.
     */
    public void setAssets(Asset [] assets) {
        // A new empty list drops the old contents. A null argument throws NullPointerException in
        // the loop below.
        if (null != this.assets && !this.assets.isEmpty()) {
            this.assets = new ArrayList<Asset>();
        }
        for(Asset asset:assets){
            addAsset(asset);
        }
    }

    /**
     * Appends an asset into the assets array
     * @param asset
     */
    public void addAsset(Asset asset){
        if (null == this.assets) {
            assets = new ArrayList<Asset>();
        }
        assets.add(asset);
    }

    /**
     * Updates an asset in the assets collection
     * @param assetId asset is the assetId to be update
     * @param updatedAsset asset that will replace an existent asset in the assets collection
     * @throws Exception
     */
    public void updateAsset(String assetId, Asset updatedAsset) throws Exception{
        // The search starts from the beginning after each change, so the remove inside the loop is
        // safe only because the method returns right after it. Assets with a null id throw
        // NullPointerException in the equals check.
        for(Asset asset:assets){
            if(asset.getAssetId().equals(assetId)){
                this.assets.remove(asset);
                this.assets.add(updatedAsset);
                return;
            }
        }
        throw new Exception("Could not update asset: assetId not found.");
    }

    public void replaceAssets(List<Asset> latestInterimAssetsById) {
        // With duplicate asset ids the map holds only the last one, so only that one is replaced.
        // Replaced assets move to the end of the list.
        Map<String, Asset> assetIdMap = getStringAssetMap();

        for ( Asset interimAsset : latestInterimAssetsById ) {
            Asset origAsset = assetIdMap.get(interimAsset.getAssetId());
            if( null != origAsset ) {
                assets.remove(origAsset);
                assets.add(interimAsset);
            }
        }

    }

    private Map<String, Asset> getStringAssetMap() {
        Map<String,Asset> assetIdMap = new HashMap<String,Asset>();
        for (Asset asset : assets) {
            assetIdMap.put(asset.getAssetId(), asset);
        }
        return assetIdMap;
    }

    /**
     * Either branch ends with the asset at the end of the list.
     */
    public void replaceOrAddAsset(Asset asset) {
        Map<String,Asset> assetIdMap = getStringAssetMap();
        Asset origAsset = assetIdMap.get( asset.getAssetId() );
        if( null != origAsset ) {
            assets.remove( origAsset );
            assets.add( asset );
        } else {
            assets.add( asset );
        }
    }

    public Cluster [] getClusters() {
        return clusters;
    }

    public void setClusters(Cluster [] value) {
        clusters = value;
    }
}
