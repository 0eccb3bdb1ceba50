package app.channel.list;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Reflection;

/**
 * Lambda base whose arity is always 2.
 */
public abstract class RenderableLambda extends ContinuationImpl implements FunctionBase {
    private final int arity;

    public RenderableLambda(Continuation completion) {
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
        // Reflection.renderLambdaToString and goes through Checks before it is returned.
        if (getCompletion() != null) {
            return super.toString();
        }
        RenderOptions.instance.getClass();
        String rendered = Reflection.renderLambdaToString(this);
        Checks.checkExpressionValue("renderLambdaToString(...)", rendered);
        return rendered;
    }
}
