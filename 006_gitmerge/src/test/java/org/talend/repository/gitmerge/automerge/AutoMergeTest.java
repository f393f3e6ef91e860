/*
 * Runs conflicting ours/theirs files through the extractor and analyser contributions, which a
 * shared ConflictAutoMergeReader loads once for all tests. The merge helper follows the production
 * order: write both versions to a temp dir, extract conflict infos, analyse them into solutions,
 * sort those solutions, resolve each one, then save. The XML, JSON and properties tests read the
 * merged "ours" file back to check that theirs won on changed values and that values found only on
 * one side survived. Other tests check how the reader registered contributions, and check that the
 * item extractor matches parameters by name and ignores the signature.
 */
package org.talend.repository.gitmerge.automerge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.repository.gitmerge.automerge.analyser.IConflictAnalyser;
import org.talend.repository.gitmerge.automerge.context.AutoMergeContext;
import org.talend.repository.gitmerge.automerge.extractor.IConflictExtractor;
import org.talend.repository.gitmerge.automerge.extractor.TalendItemConflictExtractor;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.INoneConflictInfo;
import org.talend.repository.gitmerge.automerge.model.ModelFactory;
import org.talend.repository.gitmerge.automerge.solution.DummyConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.ESolutionExecutionPoint;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.StandardConflictReolveSolutionComparator;
import org.talend.repository.gitmerge.enums.EAutoMergeStatus;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.managers.AbstractProjectConflictManager;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.w3c.dom.Document;

import us.monoid.json.JSONObject;

/**
 * Auto-merge of conflicting files made here, through the extractors and the analyser read from the conflictAutoMerge
 * extension point: extract, analyse, resolve, save, then the merged file is read back.
 */
class AutoMergeTest {

    /**
     * XML prolog plus the opening root element, which declares the talendfile and xmi prefixes.
     * Each item fixture appends its body and the closing root tag.
     */
    private static final String ITEM_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<talendfile:ProcessType xmlns:xmi=\"http://www.omg.org/XMI\" "
            + "xmlns:talendfile=\"platform:/resource/org.talend.model/model/TalendFile.xsd\" xmi:version=\"2.0\">\n";

    /**
     * Built once in startHost and shared by every test; the extractor and analyser helpers read
     * from it.
     */
    private static ConflictAutoMergeReader reader;

    /**
     * JUnit gives each test a fresh directory; item() writes the ours and theirs copies under it.
     */
    @TempDir
    Path dir;

    /**
     * Runs once before any test, ahead of building the shared reader.
     */
    @BeforeAll
    static void startHost() {
        // Called first, before the reader is created.
        host.Registry.get();
        reader = new ConflictAutoMergeReader();
    }

    @Test
    void mergesItemFile() throws Exception {
        // Ours has port=5432 and -Xmx1024M; theirs lacks port and has -Xmx2048M. After the merge
        // the changed value takes theirs (2048M) and the ours-only port parameter stays.
        File merged = merge("test.xml", "job_0.1.item", ITEM_HEAD //
                + "<context name=\"Default\"><contextParameter name=\"host\" value=\"localhost\"/>"
                + "<contextParameter name=\"port\" value=\"5432\"/></context>"
                + "<parameters><elementParameter name=\"JOB_RUN_VM_ARGUMENTS\" value=\"-Xmx1024M\"/></parameters>"
                + "</talendfile:ProcessType>", ITEM_HEAD //
                + "<context name=\"Default\"><contextParameter name=\"host\" value=\"localhost\"/></context>"
                + "<parameters><elementParameter name=\"JOB_RUN_VM_ARGUMENTS\" value=\"-Xmx2048M\"/></parameters>"
                + "</talendfile:ProcessType>");
        // merge returns the ours file, which save has rewritten with the merged model.
        Document doc = MergeUtils.loadDom(merged);
        assertEquals("-Xmx2048M", MergeUtils.getXPathFactory().newXPath()
                .evaluate("//elementParameter[@name='JOB_RUN_VM_ARGUMENTS']/@value", doc));
        assertEquals("5432", MergeUtils.getXPathFactory().newXPath().evaluate("//contextParameter[@name='port']/@value", doc));
    }

    @Test
    void mergesJsonFile() throws Exception {
        // timeout changes from 10 to 30 and takes theirs, retries is equal on both sides, ownOnly
        // exists only in ours and theirsOnly only in theirs, so all four keys must appear in the
        // result.
        File merged = merge("test.json", "settings.json",
                "{\"name\":\"demo\",\"settings\":{\"timeout\":\"10\",\"retries\":\"3\"},\"ownOnly\":\"x\"}",
                "{\"name\":\"demo\",\"settings\":{\"timeout\":\"30\",\"retries\":\"3\"},\"theirsOnly\":\"y\"}");
        JSONObject json = new JSONObject(Files.readString(merged.toPath()));
        assertEquals("30", json.getJSONObject("settings").getString("timeout"));
        assertEquals("3", json.getJSONObject("settings").getString("retries"));
        assertEquals("x", json.getString("ownOnly"));
        assertEquals("y", json.getString("theirsOnly"));
    }

    @Test
    void mergesPropertiesFile() throws Exception {
        // b goes from 2 to 20, c exists only in ours, d only in theirs, so the expected result is
        // a=1, b=20, c=3, d=4.
        File merged = merge("test.properties", "project.prefs", "a=1\nb=2\nc=3\n", "a=1\nb=20\nd=4\n");
        Properties props = new Properties();
        try (Reader in = new FileReader(merged, StandardCharsets.UTF_8)) {
            props.load(in);
        }
        // The TreeMap sorts keys so the string comparison does not depend on Properties hash
        // order.
        assertEquals("{a=1, b=20, c=3, d=4}", new java.util.TreeMap<>(props).toString());
    }

    @Test
    void readerKeepsGoodContributionsAndSkipsBrokenOnes() {
        // Exactly these four extractor ids, in this order, are expected from the reader.
        assertEquals(List.of("test.xml", "test.item", "test.json", "test.properties"),
                reader.getConflictExtractors().stream().map(ConflictExtractorBean::getId).collect(Collectors.toList()));
        ConflictExtractorBean xml = reader.getConflictExtractors().iterator().next();
        // The filter patterns come back in the order shown, and the bean's extractor reports the
        // same id as the bean.
        assertEquals(List.of("*.item", "*.xml"), xml.getFilters());
        assertEquals("test.xml", xml.getExtractor().getId());
        ConflictAnalyserBean analyser = reader.getConflictAnalysers().iterator().next();
        // The first analyser bean names three extractor ids and wraps the analyser whose id is
        // test.theirs.
        assertEquals(List.of("test.xml", "test.json", "test.properties"), analyser.getExtractorIDs());
        assertEquals("test.theirs", analyser.getAnalyser().getId());
    }

    /** Parameters matched by name and the file signature left out: only the changed value is a conflict. */
    @Test
    void itemExtractorMatchesParametersByNameAndSkipsSignature() throws Exception {
        // Ours and theirs differ only in the order of parameters A and B and in the Signature
        // value.
        String ours = ITEM_HEAD + "<parameters><elementParameter name=\"A\" value=\"1\"/><elementParameter name=\"B\" value=\"2\"/>"
                + "</parameters><Signature value=\"ours\"/></talendfile:ProcessType>";
        String theirs = ITEM_HEAD + "<parameters><elementParameter name=\"B\" value=\"2\"/><elementParameter name=\"A\" value=\"1\"/>"
                + "</parameters><Signature value=\"theirs\"/></talendfile:ProcessType>";
        AutoMergeContext context = context();
        IConflictExtractor extractor = extractor("test.item");
        assertInstanceOf(TalendItemConflictExtractor.class, extractor);
        // A null monitor is accepted here. A single no-conflict info shows that reordering and the
        // signature produced no differences.
        List<IConflictInfo> infos = extractor.extract(null, context, item("job_0.1.item", ours, theirs));
        assertEquals(1, infos.size());
        assertInstanceOf(INoneConflictInfo.class, infos.get(0));
        // Analysing a no-conflict info gives a dummy solution scheduled for
        // DURING_CHECK_INTEGRITY, and marks the info CAN_MERGE.
        IConflictResolveSolution solution = analyser().analyse(null, context, infos).getSolutions().get(0);
        assertInstanceOf(DummyConflictResolveSolution.class, solution);
        assertEquals(ESolutionExecutionPoint.DURING_CHECK_INTEGRITY, solution.getExecutionPoint());
        assertEquals(EAutoMergeStatus.CAN_MERGE, infos.get(0).getAutoMergeStatus());

        // The replace hits only B's value="2". xmi:version="2.0" does not match the quoted "2", so
        // theirs now differs only in B (2 becomes 3).
        infos = extractor.extract(null, context, item("job_0.2.item", ours, theirs.replace("\"2\"", "\"3\"")));
        assertEquals(1, infos.size());
        // One MODIFIED info results: its right node holds theirs' value 3, and it is tagged with
        // the extractor that produced it.
        assertEquals(ENodeConflictType.MODIFIED, infos.get(0).getNodeConflictType());
        assertEquals("3", infos.get(0).getRightNode().getValue());
        assertEquals("test.item", infos.get(0).getExtractorId());
    }

    /**
     * Shared pipeline. Solutions are sorted before any is resolved, and save runs only after every
     * resolve has written into the models.
     */
    private File merge(String extractorId, String fileName, String ours, String theirs) throws Exception {
        NullProgressMonitor monitor = new NullProgressMonitor();
        AutoMergeContext context = context();
        AbstractConflictItem item = item(fileName, ours, theirs);
        IConflictExtractor extractor = extractor(extractorId);
        List<IConflictInfo> infos = extractor.extract(monitor, context, item);
        // Every merge fixture has at least two differences; the info list is printed if the check
        // fails.
        assertTrue(infos.size() >= 2, infos.toString());
        List<IConflictResolveSolution> solutions = analyser().analyse(monitor, context, infos).getSolutions();
        // Orders solutions the same way the standard comparator does in production, for example
        // project settings before items.
        solutions.sort(new StandardConflictReolveSolutionComparator());
        for (IConflictResolveSolution solution : solutions) {
            solution.resolve(monitor, context);
        }
        // Writes the resolved models back to the files of the item's conflict files.
        extractor.save(monitor, context, infos);
        // The ours file now holds the merged content.
        return item.getConflictFiles().get(0).getSelfVersionFile();
    }

    /**
     * Extractors need the model factory set on the context to build their models.
     */
    private static AutoMergeContext context() {
        AutoMergeContext context = new AutoMergeContext();
        context.setModelFactory(new ModelFactory());
        return context;
    }

    /**
     * Writes ours and theirs into sibling "ours" and "theirs" folders under the same file name,
     * and links them through a ConflictFile with a "DEMO/"-prefixed conflict path.
     */
    private AbstractConflictItem item(String fileName, String ours, String theirs) throws Exception {
        Path self = Files.createDirectories(dir.resolve("ours")).resolve(fileName);
        Path other = Files.createDirectories(dir.resolve("theirs")).resolve(fileName);
        Files.writeString(self, ours);
        Files.writeString(other, theirs);
        ConflictFile file = new ConflictFile();
        file.setConflictPath("DEMO/" + fileName);
        file.setSelfVersionFile(self.toFile());
        file.setOthersVersionFile(other.toFile());
        // Partial mock of the abstract item: the real constructor and methods run, so the setters
        // and getters used below keep real state. The project manager is a plain mock.
        AbstractConflictItem item = mock(AbstractConflictItem.class,
                withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
        item.setConflictFiles(file);
        item.setProjectConflictManager(mock(AbstractProjectConflictManager.class));
        return item;
    }

    private static IConflictExtractor extractor(String id) {
        // The first bean with that id; get() throws NoSuchElementException when no bean has it.
        return reader.getConflictExtractors().stream().filter(b -> id.equals(b.getId())).findFirst().get().getExtractor();
    }

    private static IConflictAnalyser analyser() {
        // Always the first registered analyser, whichever extractor produced the infos.
        return reader.getConflictAnalysers().iterator().next().getAnalyser();
    }
}
