package app.channel.list;

/**
 * The compat-side owner of a media browser subscription and its state.
 */
public class ServiceHost {
    public HostState hostState;
}
