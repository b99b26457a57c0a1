package eu.fenvatia.serialization;

/**
 * Interface representing objects which want to be notified
 * directly after they have been persisted, before the transaction is committed
 *
 */
public interface IAfterPersist {
    /**
     * Declare some handicraft directly after entity has been persisted
     * @param pm Persistence manager to obtain currently used entity manger
     */
    public void afterPersist(PersistenceManager pm);
}
