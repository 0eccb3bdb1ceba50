package app.channel.list;

/**
 * Base of what the unused-app-restrictions backport service hands out.
 */
public class BackportServiceStub {
}
