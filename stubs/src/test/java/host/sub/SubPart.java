package host.sub;

/** A class of the second part that shares the test class-path root (see META-INF/bundles/sub.MF). */
public class SubPart {
}
