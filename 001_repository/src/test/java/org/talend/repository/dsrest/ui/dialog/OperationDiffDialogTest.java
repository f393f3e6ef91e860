/*
 * Opens the operation diff dialog for a contract change and checks its unified view and its
 * clipboard copy. The test loads the shared pets contract twice, the second copy with a summary
 * added to getPet, diffs the two and picks the entry for /pets/{id}. A callback registered before
 * the modal dialog opens reads the last StyledText, then presses Copy unified diff and Close.
 * After the dialog returns, the test checks the added line and that the clipboard holds the same
 * text.
 */
package org.talend.repository.dsrest.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.talend.apifirst.core.contract.ApiContractLoader;
import org.talend.apifirst.core.diff.ApiDiffEntry;
import org.talend.apifirst.core.diff.OpenApiDiffService;
import org.talend.repository.dsrest.DsRestFixture;

import io.swagger.v3.oas.models.OpenAPI;

/** The diff of one changed operation, side by side and unified, copied to the clipboard. */
class OperationDiffDialogTest {

    @Test
    void theUnifiedDiffOfAChangedOperationIsShownAndCopied() {
        ApiContractLoader loader = new ApiContractLoader();
        OpenAPI oldApi = loader.loadFromString(DsRestFixture.PETS, null).getOpenApi();
        // The summary line is inserted right after the operationId with a six-space indent, so it
        // lands inside the getPet operation. The unified diff should show it prefixed by a plus.
        OpenAPI newApi = loader.loadFromString(DsRestFixture.PETS.replace("operationId: getPet", //$NON-NLS-1$
                "operationId: getPet\n      summary: One pet by its id"), null).getOpenApi(); //$NON-NLS-1$
        List<ApiDiffEntry> diff = new OpenApiDiffService().diff(oldApi, newApi);
        ApiDiffEntry changed = diff.stream().filter(e -> e.getOperationKey().getPath().equals("/pets/{id}")).findFirst() //$NON-NLS-1$
                .get();

        Shell parent = new Shell(Display.getDefault());
        // A one-element array lets the lambda hand the captured text out, since a local used in a
        // lambda must be effectively final.
        String[] unified = new String[1];
        try {
            DsRestFixture.whenOpen("Copy unified diff", copy -> { //$NON-NLS-1$
                List<StyledText> texts = DsRestFixture.find(copy.getShell(), StyledText.class);
                // The assertions treat the last StyledText in the dialog as the unified diff text.
                unified[0] = texts.get(texts.size() - 1).getText();
                DsRestFixture.click(copy);
                DsRestFixture.click(DsRestFixture.button(copy.getShell(), "Close")); //$NON-NLS-1$
            });
            // open blocks until the callback clicks Close. The parent shell is disposed in finally
            // even if the dialog throws.
            new OperationDiffDialog(parent, changed, oldApi, newApi).open();
        } finally {
            parent.dispose();
        }
        assertTrue(unified[0].contains("+      summary: One pet by its id"), unified[0]); //$NON-NLS-1$
        // The Clipboard holds a native resource, so it is disposed once its text has been read.
        Clipboard clipboard = new Clipboard(Display.getDefault());
        try {
            assertEquals(unified[0], clipboard.getContents(TextTransfer.getInstance()));
        } finally {
            clipboard.dispose();
        }
    }
}
