/*
 * Stand-in for the database product list of an outside library that no registry serves: the
 * products this project's schema exporter writes scripts for.
 */
package br.com.oobj.util.bd.enums;

public enum DATABASE_PRODUCT {

	POSTGRESQL("PostgreSQL", "postgresql"),
	ORACLE("Oracle", "oracle"),
	SQLSERVER("SQLServer", "sqlserver"),
	DB2("DB2", "db2");

	private final String productName;
	private final String simpleName;

	DATABASE_PRODUCT(String productName, String simpleName) {
		this.productName = productName;
		this.simpleName = simpleName;
	}

	public String getProductName() {
		return productName;
	}

	public String getSimpleName() {
		return simpleName;
	}
}
