/*
 * Builds and holds a remote SAP connection, plus an optional SAP HANA database connection, from a
 * stored SAPConnection model, then answers metadata searches, detail lookups, previews and
 * function calls by delegating to the services of those connections. One of the init methods must
 * run before anything else, because every delegating method dereferences the connection field,
 * which is null until then. Each init closes the previous connection, builds client Properties
 * from the model (resolving context values in the context-aware variants), and records the model
 * for later HANA checks. The category field steers Advanced DataStore Object calls between the
 * ADSO service and the data-service or HANA paths, and objectType strings choose the BW service
 * call in the dispatch methods.
 */
package org.talend.repository.sap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Document;
import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.core.model.metadata.IMetadataContextModeManager;
import org.talend.core.model.metadata.builder.connection.AdditionalConnectionProperty;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.runtime.util.SAPUtils;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.cwm.helper.TaggedValueHelper;
import org.talend.sap.IGenericDataAccess;
import org.talend.sap.ISAPConnection;
import org.talend.sap.ISAPHanaConnection;
import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPConnectionFactory;
import org.talend.sap.impl.SAPHanaConnectionFactory;
import org.talend.sap.impl.model.bw.request.SAPInfoCubeRequest;
import org.talend.sap.impl.model.bw.request.SAPInfoObjectAttributeRequest;
import org.talend.sap.impl.model.bw.request.SAPInfoObjectHierarchyRequest;
import org.talend.sap.impl.model.bw.request.SAPInfoObjectTextRequest;
import org.talend.sap.impl.model.table.SAPTableFieldMetadata;
import org.talend.sap.impl.service.SAPBWService;
import org.talend.sap.model.SAPDataSourceType;
import org.talend.sap.model.SAPInfoCubeType;
import org.talend.sap.model.SAPInfoObjectType;
import org.talend.sap.model.SAPInternalType;
import org.talend.sap.model.SAPType;
import org.talend.sap.model.adso.ISAPADSOField;
import org.talend.sap.model.adso.ISAPADSOMetadata;
import org.talend.sap.model.bapi.ISAPBapi;
import org.talend.sap.model.bapi.ISAPBapiMetadata;
import org.talend.sap.model.bapi.ISAPBapiTemplate;
import org.talend.sap.model.bw.ISAPBWTableField;
import org.talend.sap.model.bw.ISAPDataSource;
import org.talend.sap.model.bw.ISAPDataStoreObject;
import org.talend.sap.model.bw.ISAPInfoCube;
import org.talend.sap.model.bw.ISAPInfoObject;
import org.talend.sap.model.bw.ISAPInfoObjectDetail;
import org.talend.sap.model.bw.request.ISAPAdvancedDataStoreObjectRequest;
import org.talend.sap.model.bw.request.ISAPDataStoreObjectRequest;
import org.talend.sap.model.cds.ISAPCDSView;
import org.talend.sap.model.cds.ISAPCDSViewMetadata;
import org.talend.sap.model.odp.ISAPDataService;
import org.talend.sap.model.odp.ISAPDataServiceField;
import org.talend.sap.model.odp.ISAPDataServiceMetadata;
import org.talend.sap.model.table.ISAPTable;
import org.talend.sap.model.table.ISAPTableData;
import org.talend.sap.model.table.ISAPTableFieldMetadata;
import org.talend.sap.model.table.ISAPTableMetadata;

public class SAPClientManager {

	/**
	 * Replaced on every init after the old one is closed; null until the first init, so close and
	 * every search or read method throw NullPointerException before that.
	 */
	ISAPConnection connection;
	/**
	 * Assigned only by initHana when SAPUtils.isHana accepts the model; otherwise left untouched,
	 * and close does not close it.
	 */
	ISAPHanaConnection hanaConnection;
	SAPConnectionItem connectionItem;
	SAPConnection sapConnection;
	private String bwTableType;
	/**
	 * Compared case-insensitively with "Output" by the two Advanced DataStore Object methods; null
	 * or any other value selects the HANA or data-service path.
	 */
	private String category;

	public String getBwTableType() {
		return bwTableType;
	}

	public void setBwTableType(String bwTableType) {
		this.bwTableType = bwTableType;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Delegates with initHana false, so no HANA connection is created or replaced here.
	 */
	public void init(SAPConnection sapConnection) throws SAPException {
		init(sapConnection, false);
		this.sapConnection = sapConnection;
	}

	/**
	 * Fixed client keys are put first and additional properties afterwards, so an additional
	 * property named, for example, "jco.client.user" overrides the model's user. Properties
	 * rejects null values, so a null host, client, user or other field throws NullPointerException
	 * before any new connection exists.
	 */
	public void init(SAPConnection sapConnection, boolean initHana) throws SAPException {
		// Closed before the field is overwritten; without this the earlier remote session would
		// stay open with no reference left to close it.
		if (connection != null) {
			connection.close();
		}
		Properties properties = new Properties();
		properties.put("jco.client.ashost", sapConnection.getHost());
		properties.put("jco.client.client", sapConnection.getClient());
		properties.put("jco.client.lang", sapConnection.getLanguage());
		// The password goes through sapConnection.getValue with false rather than being read raw,
		// unlike the other fields.
		properties.put("jco.client.passwd", sapConnection.getValue(sapConnection.getPassword(), false));
		properties.put("jco.client.sysnr", sapConnection.getSystemNumber());
		properties.put("jco.client.user", sapConnection.getUsername());
		
		for(AdditionalConnectionProperty propety : sapConnection.getAdditionalProperties()) {
			properties.put(propety.getPropertyName(), propety.getValue());
		}
		
		connection = SAPConnectionFactory.getInstance().createConnection(properties);
		// The HANA connection is built only after the remote connection succeeds; if
		// createConnection throws, initHana is never reached.
		if (initHana) {
			initHana(sapConnection);
		}
		// Assigned last, so a failure in createConnection leaves the previously recorded model in
		// place.
		this.sapConnection = sapConnection;
	}

	public void init(SAPConnection sapConnection, IMetadataContextModeManager contextModelManager) throws SAPException {
		init(sapConnection, contextModelManager, false);
		this.sapConnection = sapConnection;
	}

	/**
	 * Same sequence as the plain variant, but every value is resolved through
	 * contextModelManager.getOriginalValue, so context references become their actual values. The
	 * password is resolved through the context manager only, without the getValue step used by the
	 * non-context variant.
	 */
	public void init(SAPConnection sapConnection, IMetadataContextModeManager contextModelManager, boolean initHana)
			throws SAPException {
		if (connection != null) {
			connection.close();
		}

		Properties properties = new Properties();
		properties.put("jco.client.client", contextModelManager.getOriginalValue(sapConnection.getClient()));
		properties.put("jco.client.ashost", contextModelManager.getOriginalValue(sapConnection.getHost()));

		properties.put("jco.client.lang", contextModelManager.getOriginalValue(sapConnection.getLanguage()));
		properties.put("jco.client.passwd", contextModelManager.getOriginalValue(sapConnection.getPassword()));
		properties.put("jco.client.sysnr", contextModelManager.getOriginalValue(sapConnection.getSystemNumber()));
		properties.put("jco.client.user", contextModelManager.getOriginalValue(sapConnection.getUsername()));
		
		for(AdditionalConnectionProperty sapProperty : sapConnection.getAdditionalProperties()) {
			// Only additional property values have quotes stripped after context resolution; the
			// fixed client keys are passed as resolved.
			String  contextPropertyValue = TalendQuoteUtils.removeQuotes(contextModelManager.getOriginalValue(sapProperty.getValue()));
			properties.put(sapProperty.getPropertyName(), contextPropertyValue);
		}

		connection = SAPConnectionFactory.getInstance().createConnection(properties);
		if (initHana) {
			initHana(sapConnection, contextModelManager);
		}
		this.sapConnection = sapConnection;
	}

	/**
	 * Reads the db.* tagged values stored on the model and decodes the password with getValue, as
	 * init does for the client password. For a non-HANA model nothing is created, yet
	 * sapConnection is still replaced. An existing hanaConnection is overwritten without being
	 * closed.
	 */
	public void initHana(SAPConnection sapConnection) {
		if (SAPUtils.isHana(sapConnection)) {
			Properties properties = new Properties();
			properties.put("db.host", TaggedValueHelper.getValueString("db.host", sapConnection));
			properties.put("db.port", TaggedValueHelper.getValueString("db.port", sapConnection));
			properties.put("db.schema", TaggedValueHelper.getValueString("db.schema", sapConnection));
			properties.put("db.username", TaggedValueHelper.getValueString("db.username", sapConnection));
			properties.put("db.password", sapConnection
					.getValue(TaggedValueHelper.getValueString("db.password", sapConnection), false));
			properties.put("db.additionalProperties",
					TaggedValueHelper.getValueString("db.additionalProperties", sapConnection));
			hanaConnection = SAPHanaConnectionFactory.getInstance().createConnection(properties);
		}
		this.sapConnection = sapConnection;
	}

	/**
	 * Context-aware twin of initHana: each tagged value, password included, is resolved by
	 * getOriginalValue instead of being decoded with getValue.
	 */
	public void initHana(SAPConnection sapConnection, IMetadataContextModeManager contextModelManager) {
		if (SAPUtils.isHana(sapConnection)) {
			Properties properties = new Properties();
			properties.put("db.host",
					contextModelManager.getOriginalValue(TaggedValueHelper.getValueString("db.host", sapConnection)));
			properties.put("db.port",
					contextModelManager.getOriginalValue(TaggedValueHelper.getValueString("db.port", sapConnection)));
			properties.put("db.schema", contextModelManager
					.getOriginalValue(TaggedValueHelper.getValueString("db.schema", sapConnection)));
			properties.put("db.username", contextModelManager
					.getOriginalValue(TaggedValueHelper.getValueString("db.username", sapConnection)));
			properties.put("db.password", contextModelManager
					.getOriginalValue(TaggedValueHelper.getValueString("db.password", sapConnection)));
			properties.put("db.additionalProperties", contextModelManager
					.getOriginalValue(TaggedValueHelper.getValueString("db.additionalProperties", sapConnection)));
			hanaConnection = SAPHanaConnectionFactory.getInstance().createConnection(properties);
		}
		this.sapConnection = sapConnection;
	}

	/**
	 * Closes only the remote connection; the HANA connection, if any, stays open.
	 */
	public void close() {
		connection.close();
	}

	/**
	 * Returns the same object as getConnection.
	 */
	public ISAPConnection getSAPRemoteConnection() {
		return connection;
	}

	public List<ISAPTable> searchTables(String nameCondition, String descriptionCondition) throws SAPException {
		return connection.getTableMetadataService().searchTables(nameCondition, descriptionCondition);
	}

	/**
	 * Dispatches on the objectType string; an unmatched type returns null and a null objectType
	 * throws NullPointerException from the String switch. type is forwarded only for InfoCube,
	 * InfoObject and DataSource, sourceSysName only for DataSource, and descriptionCondition
	 * reaches the ADSO search only when category is "Output".
	 */
	public List<?> searchTables(String objectType, String nameCondition, String descriptionCondition, String type,
			String sourceSysName) throws SAPException {

		switch (objectType) {
		case "InfoCube":
			return searchInfoCube(nameCondition, descriptionCondition, type);
		case "AdvancedDataStoreObject":
			return searchAdvancedDataStoreObject(nameCondition, descriptionCondition);
		case "InfoObject":
			return searchInfoObject(nameCondition, descriptionCondition, type);
		case "DataSource":
			return searchDataSource(nameCondition, descriptionCondition, type, sourceSysName);
		case "DataStoreObject":
			return searchDataStoreObject(nameCondition, descriptionCondition);
		}

		return null;
	}

	public ISAPDataServiceMetadata getODPDataServiceMetadataByName(String nameCondition) throws SAPException {
		return connection.getODPService().getDataServiceMetadataByName(nameCondition);
	}

	public List<ISAPDataService> searchODPDataServices(String nameCondition) throws SAPException {
		return connection.getODPService().searchDataServices(nameCondition);
	}

	/**
	 * Three paths: "Output" searches the ADSO service by name and description; otherwise a HANA
	 * model queries hanaConnection by name only, and a non-HANA model searches data services by
	 * name only. The HANA path needs initHana to have run with a HANA model, or hanaConnection is
	 * null.
	 */
	public List<?> searchAdvancedDataStoreObject(String nameCondition, String descriptionCondition) throws SAPException {
		if ("Output".equalsIgnoreCase(category)) {
			return connection.getADSOService().search(nameCondition, descriptionCondition);
		} else {
			if (SAPUtils.isHana(sapConnection)) {
				return hanaConnection.getBWMetadataService().createAdvancedDataStoreObjectQuery().name(nameCondition)
						.query();
			} else {
				return connection.getADSOService().searchDataServices(nameCondition);
			}
		}

	}

	/**
	 * Mirrors the three paths of searchAdvancedDataStoreObject. The "Output" and non-HANA paths
	 * copy each field into a new SAPTableFieldMetadata in field order, while the HANA path returns
	 * the service list directly. For example, a model with three ADSO fields yields a
	 * three-element list.
	 */
	public List<ISAPTableFieldMetadata> getAdvancedDataStoreObjectDetail(String objectName) throws SAPException {
		if ("Output".equalsIgnoreCase(category)) {
			ISAPADSOMetadata metadata = connection.getADSOService().getMetadataByName(objectName);
			List<ISAPTableFieldMetadata> tableFields = new ArrayList<ISAPTableFieldMetadata>();
			for (ISAPADSOField field : metadata.getFields()) {
				SAPTableFieldMetadata tableField = convertSAPTableFieldMetadata(field.getDescription(), field.getName(), field.getInternalType(),
						field.isKey(), field.getLength(), field.getOutputLength(), field.getScale(), field.getType());
				tableFields.add(tableField);
			}
			return tableFields;
		} else {
			if (SAPUtils.isHana(sapConnection)) {
				return hanaConnection.getBWMetadataService().getAdvancedDataStoreObjectDetailByName(objectName);
			} else {
				ISAPDataServiceMetadata metadata = connection.getADSOService().getDataServiceMetadataByName(objectName);
				List<ISAPTableFieldMetadata> tableFields = new ArrayList<ISAPTableFieldMetadata>();
				for (ISAPDataServiceField field : metadata.getFields()) {
					SAPTableFieldMetadata tableField = convertSAPTableFieldMetadata(field.getDescription(), field.getName(), field.getInternalType(),
							field.isKey(), field.getLength(), field.getOutputLength(), field.getScale(), field.getType());
					tableFields.add(tableField);
				}
				return tableFields;				
			}
		}		
	}
	
	/**
	 * The field name fills three slots, the business name, the check table name and the technical
	 * name, while the description becomes the business description; all other values are copied
	 * one to one.
	 */
	private SAPTableFieldMetadata convertSAPTableFieldMetadata(String description, String name, SAPInternalType internalType,
			boolean isKey, int length, int outputLength, int scale, SAPType sapType) throws SAPException {
		SAPTableFieldMetadata tableField = new SAPTableFieldMetadata();
		tableField.setBusinessDescription(description);
		tableField.setBusinessName(name);
		tableField.setCheckTableName(name);
		tableField.setInternalType(internalType);
		tableField.setKey(isKey);
		tableField.setLength(length);
		tableField.setName(name);
		tableField.setOutputLength(outputLength);
		tableField.setScale(scale);
		tableField.setType(sapType);
		return tableField;
	}

	/**
	 * type must equal a SAPDataSourceType constant name exactly, or valueOf throws
	 * IllegalArgumentException; a null type passes a null filter to the query builder.
	 */
	public List<ISAPDataSource> searchDataSource(String nameCondition, String descriptionCondition, String type,
			String sourceSystemName) throws SAPException {
		SAPDataSourceType sapType = null;
		if (type != null) {
			sapType = SAPDataSourceType.valueOf(type);
		}
		return connection.getBWMetadataService().createDataSourceQuery().name(nameCondition)
				.description(descriptionCondition).sourceSystemName(sourceSystemName).type(sapType).query();
	}

	public List<ISAPDataStoreObject> searchDataStoreObject(String nameCondition, String descriptionCondition)
			throws SAPException {
		return connection.getBWMetadataService().createDataStoreObjectQuery().name(nameCondition)
				.description(descriptionCondition).query();
	}

	/**
	 * Same conversion rule as searchDataSource, against SAPInfoCubeType.
	 */
	public List<ISAPInfoCube> searchInfoCube(String nameCondition, String descriptionCondition, String type)
			throws SAPException {
		SAPInfoCubeType sapType = null;
		if (type != null) {
			sapType = SAPInfoCubeType.valueOf(type);
		}
		return connection.getBWMetadataService().createInfoCubeQuery().name(nameCondition)
				.description(descriptionCondition).type(sapType).query();
	}

	/**
	 * Same conversion rule, against SAPInfoObjectType.
	 */
	public List<ISAPInfoObject> searchInfoObject(String nameCondition, String descriptionCondition, String type)
			throws SAPException {
		SAPInfoObjectType sapType = null;
		if (type != null) {
			sapType = SAPInfoObjectType.valueOf(type);
		}
		return connection.getBWMetadataService().createInfoObjectQuery().name(nameCondition)
				.description(descriptionCondition).type(sapType).query();
	}

	public ISAPTableMetadata getTableMetadata(ISAPTable sapTable) throws SAPException {
		return connection.getTableMetadataService().getTableMetadata(sapTable);
	}

	public ISAPTableMetadata getTableMetadataByName(String tableName) throws SAPException {
		return connection.getTableMetadataService().getTableMetadataByName(tableName);
	}

	/**
	 * Casts bwTable to the interface matching objectType, so a mismatched pair throws
	 * ClassCastException. There is no AdvancedDataStoreObject case here, so that type returns
	 * null; getBWTableDetailByName does handle it.
	 */
	public Object getBWTableDetail(Object bwTable, String objectType) throws SAPException {
		switch (objectType) {
		case "InfoCube":
			return connection.getBWMetadataService().getInfoCubeDetail((ISAPInfoCube) bwTable);
		case "InfoObject":
			return connection.getBWMetadataService().getInfoObjectDetail((ISAPInfoObject) bwTable);
		case "DataSource":
			return connection.getBWMetadataService().getDataSourceDetail((ISAPDataSource) bwTable);
		case "DataStoreObject":
			return connection.getBWMetadataService().getDataStoreObjectDetail((ISAPDataStoreObject) bwTable);
		}
		return null;
	}

	/**
	 * Looks up by the EMF table's name; DataSource also needs the stored source system name.
	 * AdvancedDataStoreObject goes through getAdvancedDataStoreObjectDetail, so its result depends
	 * on category and on whether the model is HANA.
	 */
	public Object getBWTableDetailByName(SAPBWTable emfBWTable, String objectType) throws SAPException {

		switch (objectType) {
		case "InfoCube":
			return connection.getBWMetadataService().getInfoCubeDetailByName(emfBWTable.getName());
		case "InfoObject":
			return connection.getBWMetadataService().getInfoObjectDetailByName(emfBWTable.getName());
		case "DataSource":
			return connection.getBWMetadataService().getDataSourceDetailByName(emfBWTable.getName(),
					emfBWTable.getSourceSystemName());
		case "DataStoreObject":
			return connection.getBWMetadataService().getDataStoreObjectDetailByName(emfBWTable.getName());
		case "AdvancedDataStoreObject":
			return getAdvancedDataStoreObjectDetail(emfBWTable.getName());

		}
		return null;
	}

	/**
	 * Passes only the attribute part of the detail to the BW service; the text and hierarchy
	 * getters below do the same with their own parts.
	 */
	public List<ISAPBWTableField> getInfoObjectAttributeMetadata(ISAPInfoObjectDetail detail) throws SAPException {
		return connection.getBWMetadataService().getInfoObjectAttributeMetadata(detail.getAttributeDetail());
	}

	public List<ISAPBWTableField> getInfoObjectTextMetadata(ISAPInfoObjectDetail detail) throws SAPException {
		return connection.getBWMetadataService().getInfoObjectTextMetadata(detail.getTextDetail());
	}

	public List<ISAPBWTableField> getInfoObjectHierarchyMetadata(ISAPInfoObjectDetail detail) throws SAPException {
		return connection.getBWMetadataService().getInfoObjectHierarchyMetadata(detail.getHierarchyDetail());
	}

	/**
	 * TEXT, ATTRIBUTE and HIERARCHY fetch metadata for that part; BASIC wraps
	 * infoObjectDetail.asField in a one-element list. An unmatched type, or an
	 * IllegalArgumentException from a fetch, leaves list null. A null innerIOType throws
	 * NullPointerException inside the try, and that exception is not caught here.
	 */
	public List<ISAPBWTableField> getInfoObjectInnerTypeMetadata(ISAPInfoObjectDetail infoObjectDetail, String innerIOType)
			throws SAPException {
		List<ISAPBWTableField> list = null;
		try {
			switch (innerIOType) {
			case "TEXT":
				list = getInfoObjectTextMetadata(infoObjectDetail);
				break;
			case "ATTRIBUTE":
				list = getInfoObjectAttributeMetadata(infoObjectDetail);
				break;
			case "HIERARCHY":
				list = getInfoObjectHierarchyMetadata(infoObjectDetail);
				break;
			case "BASIC":
				list = new ArrayList<ISAPBWTableField>();
				list.add(infoObjectDetail.asField());
				break;
			}
		} catch (IllegalArgumentException e) {
		}

		return list;
	}

	public Map<String, List<? extends ISAPTableFieldMetadata>> getInfoObjectInnerTypeMetadataAll(
			ISAPInfoObjectDetail infoObjectDetail) throws SAPException {
		// LinkedHashMap keeps the insertion order ATTRIBUTE, HIERARCHY, TEXT. Each part has its
		// own try, so an IllegalArgumentException in one part only omits that key; with no parts
		// present the map is empty.
		Map<String, List<? extends ISAPTableFieldMetadata>> map = new LinkedHashMap<>();
		try {
			if (infoObjectDetail.hasAttributes()) {
				map.put("ATTRIBUTE", getInfoObjectAttributeMetadata(infoObjectDetail));
			}
		} catch (IllegalArgumentException e) {
		}
		try {
			if (infoObjectDetail.hasHierarchies()) {
				map.put("HIERARCHY", getInfoObjectHierarchyMetadata(infoObjectDetail));
			}
		} catch (IllegalArgumentException e) {
		}
		try {
			if (infoObjectDetail.hasTexts()) {
				map.put("TEXT", getInfoObjectTextMetadata(infoObjectDetail));
			}
		} catch (IllegalArgumentException e) {
		}
		return map;
	}

	/**
	 * Casts to the concrete SAPBWService, so any other service implementation throws
	 * ClassCastException. Only AdvancedDataStoreObject yields a reader, one field per column in
	 * column order; previewLimit is not applied, and every other model type returns null.
	 */
	public IGenericDataAccess getGenericDataAccess(SAPBWTable bwTable, int previewLimit) throws SAPException {
		SAPBWService service = (SAPBWService) getConnection().getBWService();
		switch (bwTable.getModelType()) {
		case "AdvancedDataStoreObject":
			ISAPAdvancedDataStoreObjectRequest requestADSO = service
			.createAdvancedDataStoreObjectRequest(bwTable.getName());
			for (MetadataColumn column : bwTable.getColumns()) {
				requestADSO.addField(column.getName());
			}			
			return requestADSO.readable();
		}

		return null;
	}

	/**
	 * InfoCube and DataStoreObject readers fetch 10 rows per round trip and stop at previewLimit.
	 * InfoObject readers are built from the table name alone, so neither the column list nor
	 * previewLimit applies to them. An unknown inner type falls through to the outer default and
	 * returns null. A SAPException in the InfoObject branch is thrown to the caller; any other
	 * exception there yields null, including the NullPointerException from switching on a null
	 * inner type.
	 */
	public ISAPTableData getTableData(SAPBWTable bwTable,  int previewLimit) throws SAPException {
		SAPBWService service = (SAPBWService) getConnection().getBWService();
		
		switch (bwTable.getModelType()) {
		case "InfoCube":
			SAPInfoCubeRequest requestIC = (SAPInfoCubeRequest) service.createInfoCubeRequest(bwTable.getName());
			for (MetadataColumn column : bwTable.getColumns()) {
				requestIC.addField(column.getName());
			}
			// Example: previewLimit 50 gives at most 5 fetches of 10 rows each; every column name
			// is added as a field first.
			return requestIC.fetchSize(10).maxRows(previewLimit).readable();
		case "DataStoreObject":
			ISAPDataStoreObjectRequest requestDSO = service.createDataStoreObjectRequest(bwTable.getName());
			for (MetadataColumn column : bwTable.getColumns()) {
				requestDSO.addField(column.getName());
			}
			return requestDSO.fetchSize(10).maxRows(previewLimit).readable();			
		case "InfoObject":
			// A null innerIOType makes the switch below throw NullPointerException, which the
			// generic catch turns into null.
			String innerIOType = bwTable.getInnerIOType();
			try {
				switch (innerIOType) {
				case "TEXT":
					SAPInfoObjectTextRequest requestIOText = (SAPInfoObjectTextRequest) service.createInfoObjectTextRequest(bwTable.getName());
					return service.getInfoObjectTextsReadable(requestIOText);
				case "ATTRIBUTE":
					SAPInfoObjectAttributeRequest requestIOAttr = (SAPInfoObjectAttributeRequest) service.createInfoObjectAttributeRequest(bwTable.getName());
					return service.getInfoObjectAttributesReadable(requestIOAttr);
				case "HIERARCHY":
					SAPInfoObjectHierarchyRequest requestIOHierarchy = (SAPInfoObjectHierarchyRequest) service.createInfoObjectHierarchyRequest(bwTable.getName());
					return service.getInfoObjectHierarchyReadable(requestIOHierarchy);
				default:
					break;
				}
			} catch (SAPException e) {
				throw e;
			} catch (Exception e) {
				return null;
			}
		default:
			break;
		}
		return null;
	}

	/**
	 * Column names are collected in the table's column order. The limit stays 50 only when there
	 * is no preference store; with a store present its "previewLimit" int is used, and JFace
	 * returns 0 for an unset int key.
	 */
	public ISAPTableData getTableData(MetadataTable metadataTable) throws SAPException {
		if (metadataTable == null) {
			return null;
		}
		List<String> columnNames = new ArrayList<String>();
		for (MetadataColumn column : metadataTable.getColumns()) {
			columnNames.add(column.getName());
		}
		IPreferenceStore preferenceStore = CoreRuntimePlugin.getInstance().getCoreService().getPreferenceStore();

		int previewLimit = 50;
		if (preferenceStore != null) {
			previewLimit = preferenceStore.getInt("previewLimit");
		}
		return connection.getTableDataService().getTableData(metadataTable.getName(), columnNames, "", previewLimit);
	}

	public List<ISAPCDSView> searchCDSView(String name, String desc, boolean withParamsOnly) throws SAPException {
		return connection.getCDSService().searchViews(name, desc, withParamsOnly);
	}

	public ISAPCDSViewMetadata getCDSViewMetadata(String viewName) throws SAPException {
		return connection.getCDSService().getViewMetadata(viewName);
	}

	/**
	 * A null or blank name becomes the "*" wildcard, so an empty search lists all BAPIs the
	 * service returns; the second argument is always "*".
	 */
	public List<ISAPBapi> searchBapi(String nameCondition) throws SAPException {
		if (nameCondition == null || "".equals(nameCondition.trim())) {
			nameCondition = "*";
		}
		return connection.getBapiMetadataService().searchBapis(nameCondition, "*");
	}

	public ISAPBapiMetadata getBapiMetadata(ISAPBapi bapi) throws SAPException {
		return connection.getBapiMetadataService().getBapiMetadata(bapi);
	}

	public ISAPBapiMetadata getBapiMetadataByName(String bapiName) throws SAPException {
		return connection.getBapiMetadataService().getBapiMetadataByName(bapiName);
	}

	/**
	 * The input document is loaded into the template before execute; an unknown function, reported
	 * as a null template, returns null without executing anything.
	 */
	public Document executeFunction(String functionName, Document inputDoc) throws SAPException {
		ISAPBapiTemplate bapiTemplate = connection.getBapiService().getBapiTemplate(functionName);
		if (bapiTemplate != null) {
			bapiTemplate.setXml(inputDoc);
			return bapiTemplate.execute();
		}
		return null;
	}
	
	/**
	 * Same field as getSAPRemoteConnection; null before the first init.
	 */
	public ISAPConnection getConnection() {
		return connection;
	}
	
	public ISAPHanaConnection getHanaConnection() {
		return hanaConnection;
	}
	

	/**
	 * The model from the most recent init or initHana call, which also runs the SAPUtils.isHana
	 * checks in the ADSO methods.
	 */
	public SAPConnection getSapConnection() {
		return sapConnection;
	}
}
