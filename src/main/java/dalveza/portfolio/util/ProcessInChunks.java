package dalveza.portfolio.util;

import java.util.Iterator;

/**
 * Processing in chunks, in this context, means handling items until the chunk size is reached and then processing
 * the completed chunk as a whole.
 */
public abstract class ProcessInChunks<R> {
    protected final int kChunkSize;

    /**
     * @param chunkSize how many items to handle per chunk
     */
    public ProcessInChunks(int chunkSize) {
        kChunkSize = chunkSize;
    }

    /**
     * Handle each item, checking if we have completed a chunk, and processing it if we have.
     *
     * @param iter things to process.
     * @throws DamEspException
     */
    public void process(Iterator<R> iter) throws DamEspException {
        // i counts the items handled in the current chunk, so processChunk runs after every
        // kChunkSize items and once more for a partial remainder; with no items it never runs. A
        // chunk size of 1 or less processes after each item.
        int i = 0;
        while (iter.hasNext()) {
            handleItem(iter.next());
            if (i == kChunkSize - 1) {
                /* The chunk is complete.  Process it. */
                i = 0;
                processChunk();
            } else {
                i++;
            }
        }
        if (i > 0) {
            /* There is a partial chunk to process. */
            processChunk();
        }
    }

    /**
     * This method will be executed for each item.
     *
     * @param item item to handle
     * @throws DamEspException
     */
    public abstract void handleItem(R item) throws DamEspException;

    /**
     * This method will be executed for every completed chunk.
     *
     * @throws DamEspException
     */
    public abstract void processChunk() throws DamEspException;
}
