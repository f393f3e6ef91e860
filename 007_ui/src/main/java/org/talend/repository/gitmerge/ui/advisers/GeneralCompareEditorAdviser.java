/*
 * Builds and opens compare editors for conflict UI items, and decides which items can be edited.
 * An item's repository object type selects the editor input. General files get plain text compare,
 * a lazily built set of types gets item text compare, and types accepted by canUseEmfCompare get
 * one of four EMF compare inputs. Parent version files are generated if missing before an input is
 * built. Opening reuses an editor that already shows an equal input instead of opening a second
 * one.
 */
package org.talend.repository.gitmerge.ui.advisers;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.compare.ide.ui.internal.configuration.EMFCompareConfiguration;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.advisers.AbstractCompareEditorAdviser;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.MergeUIConstants;
import org.talend.repository.gitmerge.ui.compare.input.ItemTextCompareEditorInput;
import org.talend.repository.gitmerge.ui.compare.input.ProjectSettingEMFCompareEditorInput;
import org.talend.repository.gitmerge.ui.compare.input.StdEMFCompareEditorInput;
import org.talend.repository.gitmerge.ui.compare.input.TacokitEMFCompareEditorInput;
import org.talend.repository.gitmerge.ui.compare.input.Tcompv0EMFCompareEditorInput;
import org.talend.repository.gitmerge.ui.compare.input.TextCompareEditorInput;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

public class GeneralCompareEditorAdviser extends AbstractCompareEditorAdviser {
    
    protected Map<AbstractConflictUIItem, ITalendCompareEditorInput> editorInputMap = new HashMap<>();
    
    protected Set<ERepositoryObjectType> itemTextEditorInputTypes = null;
    
    protected Set<ERepositoryObjectType> emfEditorInputTypes = null;
    
    public ITalendCompareEditorInput getEditorInput(AbstractConflictUIItem conflictUIItem) throws Exception {
        // Items that cannot be compared yield null and nothing is built.
        if (conflictUIItem.canCompare()) {
            ERepositoryObjectType repObjType = conflictUIItem.getRepObjType();
            // Runs before the type dispatch, so parent version files are produced even for types
            // that end up with no input.
            generateParentIfNeeded(conflictUIItem);
            ITalendCompareEditorInput input = null;
            IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // Branch order sets precedence: a type found in both the item text set and the EMF
            // list gets the item text input.
            if (repObjType == ERepositoryObjectType.GENERAL_FILE) {
                input = new TextCompareEditorInput(new CompareConfiguration(), workbenchPage);
            } else if (getItemTextEditorInputTypes().contains(repObjType)) {
                input = new ItemTextCompareEditorInput(new CompareConfiguration(), workbenchPage);
            } else if (canUseEmfCompare(repObjType)) {
                    // Project settings are tested before the tcompv0 and tacokit checks; any other
                    // EMF type falls through to the standard builder.
                    if (ERepositoryObjectType.PROJECT_SETTING == repObjType) {
                        input = ProjectSettingEMFCompareEditorInput.createEMFCompareEditorInput(
                                new EMFCompareConfiguration(new CompareConfiguration()), conflictUIItem);
                    } else if (repObjType != null && GitMergeUtils.isTcompv0(repObjType)) {
                        input = new Tcompv0EMFCompareEditorInput.Tcompv0EMFCompareEditorInputBuilder(new EMFCompareConfiguration(new CompareConfiguration()),
                                conflictUIItem).build();
                    } else if (repObjType != null && GitMergeUtils.isTacokit(repObjType)) {
                        input = new TacokitEMFCompareEditorInput.TacokitEMFCompareEditorInputBuilder(new EMFCompareConfiguration(new CompareConfiguration()),
                                conflictUIItem).build();
                    } else {
                        input = new StdEMFCompareEditorInput.StdEMFCompareEditorInputBuilder(new EMFCompareConfiguration(new CompareConfiguration()),
                                conflictUIItem).build();
                    }
                }
            // The UI item is attached so openConflictEditor can later read its repository object
            // type from the input alone.
            if (input != null) {
                input.setConflictUIItem(conflictUIItem);
            }
            return input;
        }
        return null;
    }
    
    /**
     * Built on the first call and reused afterwards; a type constant that is null is left out
     * rather than added as a null entry.
     */
    protected Set<ERepositoryObjectType> getItemTextEditorInputTypes() {
        if (itemTextEditorInputTypes == null) {
            itemTextEditorInputTypes = new HashSet<>();
            if (ERepositoryObjectType.ROUTINES != null) {
                itemTextEditorInputTypes.add(ERepositoryObjectType.ROUTINES);
            }
            if (MergeUIConstants.ESBRepoObjTypes.BEANS != null) {
                itemTextEditorInputTypes.add(MergeUIConstants.ESBRepoObjTypes.BEANS);
            }
            if (ERepositoryObjectType.JOB_SCRIPT != null) {
                itemTextEditorInputTypes.add(ERepositoryObjectType.JOB_SCRIPT);
            }
            if (ERepositoryObjectType.SQLPATTERNS != null) {
                itemTextEditorInputTypes.add(ERepositoryObjectType.SQLPATTERNS);
            }
            if (ERepositoryObjectType.RELATION_SHIP != null) {
                itemTextEditorInputTypes.add(ERepositoryObjectType.RELATION_SHIP);
            }
            if (ERepositoryObjectType.MIGRATION_TASK != null) {
                itemTextEditorInputTypes.add(ERepositoryObjectType.MIGRATION_TASK);
            }
        }
        return itemTextEditorInputTypes;
    }
    
    /**
     * Null yields false. Otherwise true for the context, metadata connection, analysis element and
     * project setting types, and for any type GitMergeUtils classes as tcompv0 or tacokit.
     */
    protected boolean canUseEmfCompare(ERepositoryObjectType repObjType) {
        if (repObjType == null) {
            return false;
        }
        ERepositoryObjectType aimRepObjType = ERepositoryObjectType.CONTEXT;
        if (aimRepObjType != null && repObjType == aimRepObjType) {
            return true;
        }
        aimRepObjType = ERepositoryObjectType.METADATA_CONNECTIONS;
        if (aimRepObjType != null && repObjType == aimRepObjType) {
            return true;
        }
        aimRepObjType = ERepositoryObjectType.TDQ_ANALYSIS_ELEMENT;
        if (aimRepObjType != null && repObjType == aimRepObjType) {
            return true;
        }
        aimRepObjType = ERepositoryObjectType.PROJECT_SETTING;
        if (aimRepObjType != null && repObjType == aimRepObjType) {
            return true;
        }
        if (GitMergeUtils.isTcompv0(repObjType)) {
            return true;
        }
        if (GitMergeUtils.isTacokit(repObjType)) {
            return true;
        }
        return false;
    }

    /**
     * Only the first conflict file's parent version file is checked; if it is missing or not on
     * disk, the project conflict manager regenerates parent version files for the whole conflict
     * item.
     */
    protected void generateParentIfNeeded(AbstractConflictUIItem conflictUIItem) throws Exception {

        ConflictFile conflictFile = (ConflictFile) conflictUIItem.getConflictItem().getConflictFiles()
                .get(0);
        File parentVersionFile = conflictFile.getSelfParentVersionFile();
        if (parentVersionFile == null || !parentVersionFile.exists()) {
            conflictUIItem.getConflictItem().getProjectConflictManager().generateParentVersionFiles(new NullProgressMonitor(),
                    conflictUIItem.getConflictItem());
        }
    }

    public ITalendCompareEditorInput openConflictEditor(ITalendCompareEditorInput editorInput) throws Exception {
        // A null input, as getEditorInput returns for items that cannot be compared, opens
        // nothing.
        if (editorInput == null) {
            return null;
        }
        IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // An editor already open for an equal input is reused. The new input's resources are
        // released, that editor is brought to the front, and its own input is returned, so callers
        // work with the open editor's state.
        IEditorPart editorPart = workbenchPage.findEditor(editorInput);
        if (editorPart != null) {
            editorInput.releaseResources();
            workbenchPage.bringToTop(editorPart);
            return (ITalendCompareEditorInput) editorPart.getEditorInput();
        }
        
        ERepositoryObjectType repObjType = editorInput.getConflictUIItem().getRepObjType();
        if (repObjType == null) {
            return null;
        }
        // Only the types that getEditorInput knows how to build are opened; any other type returns
        // null without opening anything.
        if(repObjType == ERepositoryObjectType.GENERAL_FILE || getItemTextEditorInputTypes().contains(repObjType)) {
            CompareUI.openCompareEditor((CompareEditorInput) editorInput);
            return editorInput;
        } else if(canUseEmfCompare(repObjType)) {
            CompareUI.openCompareEditor((CompareEditorInput) editorInput);
            return editorInput;
        }
        
        return null;
    }

    @Override
    public ITalendCompareEditorInput openConflictEditor(AbstractConflictUIItem conflictUIItem) throws Exception {
        // Builds the input and opens it; the returned input may belong to an editor that was
        // already open rather than the one just built.
        ITalendCompareEditorInput editorInput = getEditorInput(conflictUIItem);
        editorInput = openConflictEditor(editorInput);
        return editorInput;
    }

    @Override
    public boolean canEdit(AbstractConflictUIItem uiItem) {
        boolean canEdit = false;
        ERepositoryObjectType repObjType = uiItem.getRepObjType();
        // A general file is editable only when a version exists on disk and is text. This side's
        // file is tried first, then the other side's, and with neither on disk the result is
        // false. Item text and EMF types are editable, and every other type is not.
        if (ERepositoryObjectType.GENERAL_FILE == repObjType) {
            ConflictFile conflictFile = (ConflictFile) uiItem.getConflictItem().getConflictFiles().get(0);
            File file = conflictFile.getSelfVersionFile();
            if (!file.exists()) {
                file = conflictFile.getOthersVersionFile();
            }
            if (file.exists()) {
                canEdit = GitMergeUtils.isTextFile(file);
            }
        } else if (getItemTextEditorInputTypes().contains(repObjType)) {
            canEdit = true;
        } else if(canUseEmfCompare(repObjType)) {
            canEdit = true;
        }
        return canEdit;
    }

}
