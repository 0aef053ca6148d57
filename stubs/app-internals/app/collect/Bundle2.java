package app.collect;

/** Stand-in for the settings snapshot's source value. */
public class Bundle2 {
}
