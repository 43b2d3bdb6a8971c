package com.belbelio.debugger.model;

/**
 * Describes the key and canonical name for a register group.
 */
public class RegisterGroupExpression
{
    /**
     * Prefix marking an expression whose group had a null or empty key.
     */
    private static final String NO_KEY = "$no_key::"; //$NON-NLS-1$

    /**
     * The whole clue to what this group is: the canonical name of the group, prefixed with NO_KEY
     * if the group had no key.
     */
    private String mExpression;

    /**
     * Instantiates a new register group expression.
     *
     * @param group the group to be described
     */
    public RegisterGroupExpression(UXRegisterGroup group)
    {
        String key = group.getKey();

        // An empty key is treated exactly like a null key.
        if ((null == key) || key.isEmpty())
        {
            mExpression = NO_KEY + group.getCannonicalName();
        }
        else
        {
            mExpression = group.getCannonicalName();
        }
    }

    /**
     * Instantiates a new register group expression.
     *
     * @param expression the expression
     */
    public RegisterGroupExpression(String expression)
    {
        mExpression = expression;
    }

    /**
     * Gets the key associated with this group or null if there isn't one.
     *
     * @return the key
     */
    public String getKey()
    {
        String result = null;

        // Marked expressions return null, which is distinct from the "" that getKeyPart returns
        // when there is no "::".
        if (!mExpression.startsWith(NO_KEY))
        {
            result = getKeyPart(mExpression);
        }

        return result;
    }

    /**
     * Gets the canonical name.
     *
     * @return the canonicalName
     */
    public String getCanonicalName()
    {
        String result = mExpression;
        if (mExpression.startsWith(NO_KEY))
        {
            // Removes only the marker; the rest is the canonical name unchanged.
            result = mExpression.substring(NO_KEY.length());
        }

        return result;
    }

    /**
     * Gets the expression.
     *
     * @return the expression
     */
    public String getExpression()
    {
        return mExpression;
    }

    /**
     * Gets the key part of the given group expression.
     *
     * @param groupExpr the expression
     *
     * @return the key string
     */
    private static String getKeyPart(String groupExpr)
    {
        // NO_KEY itself contains "::", which is why callers check for the marker before calling
        // this.
        final int index = groupExpr.indexOf("::"); //$NON-NLS-1$
        if (index < 0)
        {
            return ""; //$NON-NLS-1$
        }
        // Starts at index 1, so the first character is dropped. For example, "$core::R0" gives
        // "core".
        String key = groupExpr.substring(1, index);

        return key;
    }

}
