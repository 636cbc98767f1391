/*
 * Writes Hibernate DDL scripts, one per value of the DATABASE_PRODUCT enum: for each product it
 * builds a fresh AnnotationConfiguration, lets the subclass register entities through addEntities,
 * applies that product's connection and dialect properties, and runs SchemaExport into a
 * per-product file. The protected flags are shared state, passed straight to SchemaExport.execute
 * and also used to build the output file name. Subclasses must therefore set the flags and path
 * through the protected setters before calling exportSchema. An IOException for one product is
 * logged and the loop goes on to the next.
 */
package org.utils.core;

import br.com.oobj.util.Arquivo;
import br.com.oobj.util.bd.enums.DATABASE_PRODUCT;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.tool.hbm2ddl.SchemaExport;

public abstract class AbstractHibernateSchemaExporter {

    private static final Logger LOG = Logger
	    .getLogger(AbstractHibernateSchemaExporter.class);

    /**
     * defineOutputFilePath adds another "/" after this value, so the default gives paths such as
     * "C:/Acme/SQL//" followed by the product name.
     */
    protected String pathScripts = "C:/Acme/SQL/";

    protected Boolean script = false;
    protected Boolean export = false;
    protected Boolean justDrop = false;
    /**
     * With these defaults execute neither prints to the console nor runs against a database, so
     * output only goes to the file set in exportSchema.
     */
    protected Boolean justCreate = true;

    public void exportSchema() {
	Long startTime = System.currentTimeMillis();

	for (DATABASE_PRODUCT database : DATABASE_PRODUCT.values()) {
	    LOG.info("starting " + database.getProductName() + " schema export");
	    // A new configuration per product keeps one product's properties from carrying over into
	    // the next.
	    AnnotationConfiguration cfg = new AnnotationConfiguration();
	    addEntities(cfg);
	    setProperties(cfg, database);
	    SchemaExport se = new SchemaExport(cfg);

	    String outPutFile = defineOutputFilePath(database);

	    try {
		// This runs before the path is handed to SchemaExport, and it is the call whose
		// IOException the catch below handles.
		Arquivo.garantirExistencia(new File(outPutFile), false);
		se.setOutputFile(outPutFile);

		logSchemaExportParameters();

		// The four flags are read at this moment, so changing them between products would change
		// later products only.
		se.execute(script, export, justDrop, justCreate);
		LOG.info(database + " schema export finished!");
	    } catch (IOException e) {
		LOG.error("Cannot create file " + outPutFile, e);
	    }
	}

	LOG.info("Total execution time (in ms): "
		+ (System.currentTimeMillis() - startTime));
    }

    public abstract void addEntities(AnnotationConfiguration cfg);

    /**
     * hibernate.format_sql is set for every product; a product with no case here gets no driver,
     * URL or dialect properties.
     */
    private static void setProperties(AnnotationConfiguration cfg,
	    DATABASE_PRODUCT database) {
	cfg.setProperty("hibernate.format_sql", "true");

	switch (database) {
	case POSTGRESQL:
	    cfg.setProperty("hibernate.connection.driver_class",
		    "org.postgresql.Driver");
	    cfg.setProperty("hibernate.connection.url",
		    "jdbc:postgresql://localhost:5432/acme_nfe_central_15_x");
	    cfg.setProperty("hibernate.connection.username", "postgres");
	    cfg.setProperty("hibernate.connection.password", "<postgres-password>");
	    cfg.setProperty("hibernate.dialect",
		    "org.hibernate.dialect.PostgreSQLDialect");
	    break;
	case ORACLE:
	    cfg.setProperty("hibernate.connection.driver_class",
		    "oracle.jdbc.driver.OracleDriver");
	    cfg.setProperty("hibernate.connection.url",
		    "jdbc:oracle:thin:@localhost:1521:xe");
	    cfg.setProperty("hibernate.connection.username", "acme");
	    cfg.setProperty("hibernate.connection.password", "<oracle-password>");
	    cfg.setProperty("hibernate.dialect",
		    "org.hibernate.dialect.Oracle10gDialect");
	    break;
	case SQLSERVER:
	    cfg.setProperty("hibernate.connection.driver_class",
		    "net.sourceforge.jtds.jdbc.Driver");
	    cfg.setProperty("hibernate.connection.url",
		    "jdbc:jtds:sqlserver://192.168.0.36:1433/acme_nfe_central_15_x");
	    cfg.setProperty("hibernate.connection.username", "sa");
	    cfg.setProperty("hibernate.connection.password", "<sqlserver-password>");
	    cfg.setProperty("hibernate.dialect",
		    "org.hibernate.dialect.SQLServerDialect");
	    break;
	case DB2:
	    cfg.setProperty("hibernate.connection.driver_class",
		    "com.ibm.as400.access.AS400JDBCDriver");
	    cfg.setProperty("hibernate.connection.url",
		    "jdbc:jtds:sqlserver://192.168.0.36:1433/acme_nfe_central_15_x");
	    cfg.setProperty("hibernate.connection.username", "sa");
	    cfg.setProperty("hibernate.connection.password", "<sqlserver-password>");
	    cfg.setProperty("hibernate.dialect",
		    "org.hibernate.dialect.DB2Dialect");
	    break;
	default:
	    break;
	}
    }

    /**
     * Example with the defaults: the path is "C:/Acme/SQL//", then the product name, "/create-",
     * the simple name and "-schema.sql". With both justCreate and justDrop true the prefix becomes
     * "create-drop-".
     */
    private String defineOutputFilePath(DATABASE_PRODUCT database) {
	StringBuilder sb = new StringBuilder();
	sb.append(pathScripts).append("/").append(database.getProductName())
		.append("/").append(justCreate ? "create-" : "")
		.append(justDrop ? "drop-" : "").append(database.getSimpleName())
		.append("-schema.sql");
	return sb.toString();
    }

    private void logSchemaExportParameters() {
	StringBuilder sb = new StringBuilder();
	sb.append("Executing schema export with parameters: ")
		.append("Script? ").append(script).append("| Export? ")
		.append(export).append("| Just drop? ").append(justDrop)
		.append("| Just create? ").append(justCreate);
	// Logged at warn level, so the parameters still show when info output is turned off.
	LOG.warn(sb.toString());
    }

    protected void setPathScripts(String pathScripts) {
	this.pathScripts = pathScripts;
    }

    /**
     * A null path is written as "null" before the appended text.
     */
    protected void appendPathScripts(String pathToAppend) {
	this.pathScripts = this.pathScripts + pathToAppend;
    }

    protected void setGenerateScript(Boolean script) {
	this.script = script;
    }

    protected void setExport(Boolean export) {
	this.export = export;
    }

    protected void setJustDrop(Boolean justDrop) {
	this.justDrop = justDrop;
    }

    protected void setJustCreate(Boolean justCreate) {
	this.justCreate = justCreate;
    }
}
