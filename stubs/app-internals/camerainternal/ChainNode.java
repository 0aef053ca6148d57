package camerainternal;

/** Stand-in for a CameraX capture callback, a node of a callback tree. */
public class ChainNode {
}
