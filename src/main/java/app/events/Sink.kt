package app.events

/** Where emitters deliver; a hub is one of its channels, looked up by its tag. */
interface Sink {
    interface Channel : Sink

    /**
     * The type parameter ties a tag to the channel type it looks up.
     */
    interface Tag<C : Channel>
}
