/*
 * Keeps the application's fixed registry of queries and forms, built in code. getInstance creates
 * the single instance on first call and fills it through load before storing it; the name lookups
 * then scan the lists for a case-insensitive match and return the first hit or null.
 */
package zenlaza.queries;

import eu.fenvatia.license.LicenseCertificate;
import eu.fenvatia.license.Licensee;

import java.util.ArrayList;

public class QueryManager {
    private ArrayList<Form> forms = null;
    private ArrayList<Query> queries = null;
    private static QueryManager singleton = null;

    private QueryManager() {
        this.forms = new ArrayList<Form>();
        this.queries = new ArrayList<Query>();
    }

    public static QueryManager getInstance() {
        if (singleton == null) {
            QueryManager instance = new QueryManager();
            // If load throws, singleton stays null and the next call builds a fresh instance.
            instance.load();
            singleton = instance;
        }
        return singleton;
    }

    public Query getByName(String name) {
        Query ret = null;
        for (Query query : queries) {
            // A null argument, or an entry with a null name, makes compareToIgnoreCase throw; with
            // duplicate names the earliest added entry wins.
            if (query.getName().compareToIgnoreCase(name) == 0) {
                ret = query;
                break;
            }
        }
        return ret;
    }

    public Form getFormByName(String name) {
        Form ret = null;
        for (Form form : forms) {
            if (form.getName().compareToIgnoreCase(name) == 0) {
                ret = form;
                break;
            }
        }
        return ret;
    }

    public ArrayList<Form> getForms() {
        return forms;
    }

    public ArrayList<Query> getQueries() {
        // Returns the live list, so entries added by callers are seen by getByName.
        return queries;
    }

    private void load() {
        Query q1 = new Query();
        q1.setName("Licensee");
        q1.setCaption("Lizenznehmer suchen");
        q1.setAllowNew(true);
        q1.addColumn("Name1", "Name 1", 150);
        q1.addColumn("Name2", "Name 2", 120);
        q1.addColumn("Address", "Adresse", 120);
        q1.addColumn("PostalCode", "PLZ", 80);
        q1.addColumn("City", "Ort", 120);
        q1.addColumn("Country", "Land", 0);
        q1.addColumn("CategoryId", "Kategorie", 0);
        q1.addColumn("Email", "E-Mail", 0);
        // Kept as raw text with the {userid} token unreplaced.
        q1.setNonAdminCriteria("partner = '{userid}'");
        queries.add(q1);

        // No setAllowNew call, so this query keeps the constructor's false.
        Query q2 = new Query();
        q2.setName("Product");
        q2.setCaption("Produkt suchen");
        q2.addColumn("Name", "Name", 150);
        q2.addColumn("Caption", "Beschreibung", 400);
        queries.add(q2);

        Form frm = new Form();
        frm.setName("Licensee");
        // Record types are classes from the licensing library, matched to forms by name.
        frm.setRecordType(Licensee.class);
        forms.add(frm);
        frm = new Form();
        frm.setName("LicenseCertificate");
        frm.setRecordType(LicenseCertificate.class);
        forms.add(frm);
    }
}
