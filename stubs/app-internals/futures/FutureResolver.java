package futures;

/** Stand-in for the callback-to-future adapter's resolver: starts the work, may return a tag. */
public interface FutureResolver {
    Object resolve(FutureCompleter completer) throws Exception;
}
