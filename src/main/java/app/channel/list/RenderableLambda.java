package app.channel.list;

/**
 * Lambda base whose arity is always 2.
 */
public abstract class RenderableLambda extends LambdaBase implements ArityFunction {
    private final int arity;

    public RenderableLambda(Completion completion) {
        super(completion);
        this.arity = 2;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        // With a completion, the superclass text is used. Otherwise the text comes from
        // LambdaRenderer and goes through Checks before it is returned.
        if (getCompletion() != null) {
            return super.toString();
        }
        RenderOptions.instance.getClass();
        String rendered = LambdaRenderer.render(this);
        Checks.checkExpressionValue("renderLambdaToString(...)", rendered);
        return rendered;
    }
}
