package eu.fenvatia.serialization;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

/**
 * Represents persistence manager - provides persistence functionalities 
 *
 */
public class PersistenceManager {

    private EntityManager entityManager = null;
    private static Properties entityProperties = null;
    private static EntityManagerFactory entityManagerFactory = null;
    
    /**
     * Closes currently used entity manager
     */
    public void close() {
        if (this.entityManager != null) {
            this.entityManager.close();
            this.entityManager = null;
        }
    }

    /**
     * Closes and destroys entity manager factory
     */
    public static void destroyFactory() {
        if (PersistenceManager.entityManagerFactory != null) {
            PersistenceManager.entityManagerFactory.close();
            PersistenceManager.entityManagerFactory = null;
        }
    }

    /**
     * Gets currently used entity manager. If entity manager has not been yet utilized creates new entity manger
     * @return currently used entity manager
     */
    public EntityManager getEntityManager() {
        if (this.entityManager == null) {
            this.entityManager = PersistenceManager.getEntityManagerFactory().createEntityManager();
        }
        return this.entityManager;
    }

    /**
     * Obtain already used entity manager factory or create new one if it does not already exists
     * @return entity manager factory
     */
    public static synchronized EntityManagerFactory getEntityManagerFactory() {
        if (PersistenceManager.entityManagerFactory == null) {
            PersistenceManager.entityManagerFactory = Persistence.createEntityManagerFactory("fenvatia-licensePU",
                    PersistenceManager.entityProperties);
        }
        return PersistenceManager.entityManagerFactory;
    }

    /**
     * Obtains configured properties of underlying database connection
     * @return propertes of underlying connection
     */
    public static Properties getEntityProperties() {
        return PersistenceManager.entityProperties;
    }

    /**
     * Obtains object of specified type with given id
     * @param typeName name of expected object type 
     * @param id id of object to load
     * @return database object
     */
    public Object getSingleObject(String typeName, String id) {
        Object ret = null;
        String queryText = "SELECT o FROM " + typeName + " o WHERE o.id = :id";
        List results = getEntityManager().createQuery(queryText).setParameter("id", id).getResultList();
        if (results.size() > 0) {
            ret = results.get(0);
        }
        return ret;
    }

    public static String md5(String plain) throws NoSuchAlgorithmException {
        MessageDigest mdg = MessageDigest.getInstance("MD5");
        byte[] bytes = plain.getBytes();
        mdg.update(bytes, 0, bytes.length);
        BigInteger bi = new BigInteger(1, mdg.digest());
        return String.format("%032x", bi);
    }

    /**
     * Runs searching query through entity manager
     * @param typeName The name of expected object type
     * @param criteria WHERE clausule of the query
     * @return All objects of the expected type matching given WHERE criteria
     */
    public List runQuery(String typeName, String criteria) {
        getEntityManager();
        String queryText = "SELECT o FROM " + typeName + " o ";
        if ((criteria != null) && (criteria.length() > 0)) {
            queryText = queryText + " WHERE " + criteria;
        }
        return runQuery(queryText);
    }

    /**
     * Runs given query through currently used entity manager
     * @param queryText the whole query
     * @return Value set of database query
     */
    public List runQuery(String queryText) {
        EntityManager em = getEntityManager();
        Query query = em.createQuery(queryText);
        return query.getResultList();
    }

    /**
     * Persists specified object using currently used entity manager. 
     * Transactionality is managed by the manager itself.
     * @param object object to persist
     * @throws RuntimeException when the object could not be persisted, after the transaction is rolled back
     */
    public void persist(Object object) {
        EntityManager em = getEntityManager();
        em.getTransaction().begin();
        try {
            if (object instanceof IBeforePersist) {
                ((IBeforePersist) object).beforePersist(this);
            }
            em.persist(object);
            if (object instanceof IAfterPersist) {
                ((IAfterPersist) object).afterPersist(this);
            }
            em.getTransaction().commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // rollback the failed transaction attempt
                em.getTransaction().rollback();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            throw ex;
        }
    }

    /**
     * Sets configuration of underlying database connection
     * @param props properties of underlying connection
     */
    public static void setEntityProperties(Properties props) {
        PersistenceManager.entityProperties = props;
    }
}
