/*
 * Builds, once at construction, the fixed list of data-integration creatable items together with
 * their action handlers. The items are a standard job and a joblet, one DB connection item per
 * displayable database type, and one metadata item per EDIMetadataRepositoryTypes value that has a
 * repository type. Each CreatingItem refers to its handler only through the handler's getId(), so
 * the two collections are filled side by side. The getters return the same lists that were built
 * here.
 */
package org.talend.repository.metadata.ui.creation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.database.conn.template.EDatabaseConnTemplate;
import org.talend.core.ui.images.RepositoryImageProvider;
import org.talend.repository.metadata.i18n.Messages;
import org.talend.repository.ui.creating.AbsCreatingItemProvider;
import org.talend.repository.ui.creating.CreatingItem;
import org.talend.repository.ui.creating.CreatingItemCategory;
import org.talend.repository.ui.creating.CreatingItemDisplayBean;
import org.talend.repository.ui.creating.CreatingItemDisplayGroup;
import org.talend.repository.ui.creating.CreatingItemUtil;
import org.talend.repository.ui.creating.ICreatingItem;
import org.talend.repository.ui.creating.ICreatingItemActionHandler;
import org.talend.repository.ui.model.EDIMetadataRepositoryTypes;
import org.talend.repository.ui.wizards.metadata.connection.database.DBDisplayHelper;

public class DataIntegrationCreatingItemProvider extends AbsCreatingItemProvider {

    private Collection<ICreatingItem> creatingItems;

    private Collection<ICreatingItemActionHandler> actionHandlers;

    public DataIntegrationCreatingItemProvider() {
        super();

        creatingItems = new ArrayList<>();
        actionHandlers = new ArrayList<>();
        initCreatingItems();
    }

    private void initCreatingItems() {
        ICreatingItemActionHandler standardJobActionHandler = new StandardJobActionHandler();
        ICreatingItemActionHandler jobletActionHandler = new JobletActionHandler();

        actionHandlers.add(standardJobActionHandler);
        actionHandlers.add(jobletActionHandler);


        // Job handlers are created first so that their ids can be passed into the items that refer
        // to them. The standard job passes 1 as the last constructor argument, where the other
        // items pass 0.0.
        CreatingItem standardJob = new CreatingItem(CreatingItemCategory.DATA_INTEGRATION,
                CreatingItemDisplayGroup.Job,
                new CreatingItemDisplayBean(Messages.getString("DataIntegrationCreatingItemProvider_LabelStandardJob"),//$NON-NLS-1$
                        Messages.getString("DataIntegrationCreatingItemProvider_TxtStandardJob"),//$NON-NLS-1$
                        CreatingItemUtil.generatePlatformUrl(ECoreImage.PROCESS_ICON)),
                null,
                standardJobActionHandler.getId(),
                1);
        this.creatingItems.add(standardJob);

        CreatingItem joblet = new CreatingItem(CreatingItemCategory.DATA_INTEGRATION,
                CreatingItemDisplayGroup.Job,
                new CreatingItemDisplayBean(Messages.getString("DataIntegrationCreatingItemProvider_LabelStandardJoblet"),//$NON-NLS-1$
                        Messages.getString("DataIntegrationCreatingItemProvider_TxtStandardJoblet"),//$NON-NLS-1$
                        CreatingItemUtil.generatePlatformUrl(ECoreImage.JOBLET_ICON)),
                null,
                jobletActionHandler.getId(),
                0.0);
        this.creatingItems.add(joblet);

        addDBItems();
        addDIMetadataItems();
    }

    private void addDBItems() {
        // Each DB type gets its own handler, whose id is suffixed with the type, and its icon is
        // looked up in the JFace image registry by the name DBDisplayHelper returns.
        DBDisplayHelper.getDisplayDBTypes().forEach(dbType -> {

            String dbImageName = DBDisplayHelper.getDBImageName(dbType);
            ICreatingItemActionHandler dbConnectionActionHandler = new DbConnectionActionHandler(dbType);

            ImageDescriptor imageDescriptor = JFaceResources.getImageRegistry().getDescriptor(dbImageName);

            CreatingItem dbItem = new CreatingItem(CreatingItemCategory.DATA_INTEGRATION,
                    CreatingItemDisplayGroup.Metadata,
                    new CreatingItemDisplayBean(dbType, getDataIntegrationMetadataDescription(),
                            CreatingItemUtil.getImageUrl(imageDescriptor)),
                    null,
                    dbConnectionActionHandler.getId(),
                    0.0);
            this.creatingItems.add(dbItem);
            // The score is set after the item is added, and the list holds the same object, so the
            // MSSQL item still shows the score of 100.
            if (EDatabaseConnTemplate.MSSQL.getDBDisplayName().equals(dbType)) {
                dbItem.setRecommendationScore(100.0);
            }
            this.actionHandlers.add(dbConnectionActionHandler);
        });
    }

    /**
     * Every metadata item, DB or other, currently gets an empty description.
     */
    private String getDataIntegrationMetadataDescription() {
        return ""; //$NON-NLS-1$
    }

    private void addDIMetadataItems() {
        Collection<EDIMetadataRepositoryTypes> diMetadataTypes = getDiMetadataTypes();
        diMetadataTypes.forEach(metadataType -> {
            String displayName = Messages.getString(metadataType.getDisplayNameKey());
            IImage image = RepositoryImageProvider.getIcon(metadataType.getType());
            ImageDescriptor imageDescriptor = ImageProvider.getImageDesc(image);
            // The handler receives both the repository type and the action id declared by the enum
            // value, and uses them to find the default node and the create action.
            ICreatingItemActionHandler diMetadataHandler = new DIMetadataActionHandler(metadataType.getType(), metadataType.getActionId());
            CreatingItem diMetadataItem = new CreatingItem(CreatingItemCategory.DATA_INTEGRATION,
                    CreatingItemDisplayGroup.Metadata,
                    new CreatingItemDisplayBean(displayName, getDataIntegrationMetadataDescription(),
                            CreatingItemUtil.getImageUrl(imageDescriptor)),
                    null,
                    diMetadataHandler.getId(),
                    0.0);
            this.creatingItems.add(diMetadataItem);
            this.actionHandlers.add(diMetadataHandler);
        });
    }

    /**
     * Values without a repository type are dropped, because both the icon lookup and the handler
     * depend on it. Stream.toList() returns an unmodifiable list.
     */
    private Collection<EDIMetadataRepositoryTypes> getDiMetadataTypes() {
        return Arrays.asList(EDIMetadataRepositoryTypes.values()).stream().filter(type -> type.getType() != null)
                .toList();
    }

    @Override
    public Collection<ICreatingItem> getCreatingItems() {
        return this.creatingItems;
    }

    @Override
    public Collection<ICreatingItemActionHandler> getActionHandlers() {
        return this.actionHandlers;
    }

}
