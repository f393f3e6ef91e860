/*
 * Provides a base for BRMS wizard step forms on top of the XML step form. It casts the item's
 * connection to BRMSConnection and registers four connection parameters before the inherited
 * context export runs. The form hooks have empty bodies or return null or false, and subclasses
 * override the ones they need. A private helper writes a schema string to a temporary XSD file and
 * keeps that file's path.
 */
package org.talend.repository.brms.ui.wizards;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.metadata.builder.connection.BRMSConnection;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.metadata.managment.ui.utils.OtherConnectionContextUtils;
import org.talend.metadata.managment.ui.wizard.metadata.xml.node.FOXTreeNode;
import org.talend.repository.metadata.ui.wizards.form.AbstractXmlStepForm;

public abstract class AbstractBRMSFileStepForm extends AbstractXmlStepForm {

    /**
     * Absolute path of the file last written by writeInFile. It is recorded even when the write
     * fails.
     */
    protected String xsdFilePath;

    protected BRMSConnection connection;

    protected boolean creation;

    /**
     * Only the four-argument constructor assigns this. The other constructors leave it null.
     */
    protected MetadataTable metadataTable;

    protected AbstractBRMSFileStepForm(Composite parent, ConnectionItem connectionItem, String[] existingNames) {
        super(parent, SWT.NONE, existingNames);
        setConnectionItem(connectionItem);
    }

    public AbstractBRMSFileStepForm(Composite parent, ConnectionItem connectionItem) {
        // Delegates with null existing names.
        this(parent, connectionItem, null);
    }

    public AbstractBRMSFileStepForm(Composite parent, ConnectionItem connectionItem, MetadataTable metadataTable,
            String[] existingNames) {
        super(parent, SWT.NONE, existingNames);
        this.metadataTable = metadataTable;
        setConnectionItem(connectionItem);
    }

    public AbstractBRMSFileStepForm(Composite parent, int style, String[] existingNames) {
        super(parent, style, existingNames);
        setConnectionItem(connectionItem);
    }

    protected BRMSConnection getConnection() {
        // Throws ClassCastException if the item holds a connection of another type.
        return (BRMSConnection) connectionItem.getConnection();
    }

    public void redrawLinkers() {

    }

    @Override
    public void updateConnection() {

    }

    @Override
    public void updateStatus() {

    }

    public List<FOXTreeNode> getTreeData() {
        // Default for forms without a tree. Callers must handle null.
        return null;
    }

    public void setSelectedText(String label) {
    }

    public MetadataTable getMetadataTable() {
        // Returns null rather than the metadataTable field. Subclasses that need the table must
        // override this.
        return null;
    }

    public MetadataTable getMetadataOutputTable() {
        return null;
    }

    protected void adaptFormToReadOnly() {

    }

    protected void addFields() {

    }

    protected void addFieldsListeners() {

    }

    protected void addUtilsButtonListeners() {

    }

    protected boolean checkFieldsValue() {
        // By default the fields count as invalid. A subclass must override this for its page to
        // report a valid state.
        return false;
    }

    public TableViewer getSchemaViewer() {
        return null;
    }

    @Override
    protected void exportAsContext() {
        // Parameters are added first so that the inherited export includes them.
        collectConnParams();
        super.exportAsContext();
    }

    protected void collectConnParams() {
        // Each of the four connection parameters is registered with the same true flag, in a fixed
        // order.
        addContextParams(OtherConnectionContextUtils.EParamName.UNIVERSE, true);
        addContextParams(OtherConnectionContextUtils.EParamName.DATACLUSTER, true);
        addContextParams(OtherConnectionContextUtils.EParamName.DATAMODEL, true);
        addContextParams(OtherConnectionContextUtils.EParamName.MDMURL, true);

    }

    protected void initialize() {
        // Initialization here only delegates to initConcepts, which has an empty body.
        this.initConcepts();
    }

    private void initConcepts() {

    }

    private void writeInFile(String schema) {
        java.io.FileWriter writer;
        // The target is a "temp" folder under the JVM working directory. It is created, with any
        // missing parents, on first use.
        IPath directory = new Path(System.getProperty("user.dir")).append("temp");
        File templateDirectory = directory.toFile();
        if (!templateDirectory.exists()) {
            templateDirectory.mkdirs();
        }
        String parentPath = directory.toOSString();
        File file = new File(parentPath + "\\" + "template.xsd");
        // The path is stored before any write, so it is set even if writing throws.
        xsdFilePath = file.getAbsolutePath();
        StringReader reader = new StringReader(schema);

        try {
            writer = new FileWriter(file);
            // Copies the string in chunks of up to 1024 characters until read returns -1. For
            // example, a 2500-character schema takes reads of 1024, 1024 and 452.
            char[] c = new char[1024];
            int l = 0;
            while ((l = reader.read(c)) != -1) {
                writer.write(c, 0, l);
            }
            writer.close();
            reader.close();
        } catch (IOException e) {
            // An IOException is printed and not rethrown, so callers get no signal that the write
            // failed.
            e.printStackTrace();
        }
    }

    protected void createTable() {
    }
}
