package eu.fenvatia.serialization;

/**
 * Interface representing objects which wants to notify
 * when transaction is not persisted yet
 *
 */
public interface IBeforePersist {
    /**
     *  Declare some handicraft directly before entity has been persisted
     * @param pm Persistence manager to obtain currently used entity manger 
     */
    public void beforePersist(PersistenceManager pm);
}
