package com.lanretix.euclid;

class Function
{
    public Function(String name, String variables, String value)
    {
        m_name = name;
        m_variables = variables;
        m_value = value;
    }

    public String toString()
    {
        return m_name + "(" + m_variables + ") = " + m_value;
    }

    public String funcAndParams()
    {
        return m_name + "(" + m_variables + ")";
    }

    public String value()
    {
        return m_value;
    }

    /**
     * Pairs each comma-separated name in m_variables with the argument in the same position.
     * Arguments start after the first '('; the last one runs to the end of the string, which the
     * caller hands on without the call's closing paren.
     */
    public MathValue eval(String params) throws Exception
    {
        VarTable table = new VarTable();

        int last_sep = 0, last_arg_sep = params.indexOf('(') + 1;

        for (;;) {
            int sep = m_variables.indexOf(',', last_sep);
            int arg_sep = argSeparator(params, last_arg_sep);
            int end, arg_end;

            if (sep != -1)
                end = sep;
            else
                end = m_variables.length();

            if (arg_sep != -1) {
                arg_end = arg_sep;
            } else {
                arg_end = params.length();
            }

            String var = m_variables.substring(last_sep, end).trim();
            // Each argument is evaluated in the caller's context, before the new table is in use.
            MathValue val = ExpressionEvaluator.eval(params.substring(last_arg_sep, arg_end));

            table.add(var, val);

            // A count mismatch in either direction throws. Example: f(a) called as "(1, 2)" gives
            // too many arguments.
            if (sep == -1) {
                if (arg_sep != -1) {
                    throw new Exception("Too many arguments to function " + m_name);
                }

                break;
            }

            if (arg_sep == -1) {
                throw new Exception("Too few arguments to function " + m_name);
            }

            last_sep = end + 1;
            last_arg_sep = arg_end + 1;
        }

        // The caller's argument table is saved and put back, so the caller's bindings hold again
        // after the body is evaluated, also when it fails.
        VarTable old_table = ExpressionEvaluator.getArgTable();            
        ExpressionEvaluator.useArgTable(table);            
        try {
            return ExpressionEvaluator.eval(m_value);
        } finally {
            ExpressionEvaluator.useArgTable(old_table);
        }
    }

    /**
     * The first comma at or after from that is outside parentheses, so an argument such as
     * g(5, 1) stays whole; -1 if there is none.
     */
    private static int argSeparator(String params, int from)
    {
        int depth = 0;
        for (int i = from; i < params.length(); i++) {
            char c = params.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (c == ',' && depth == 0)
                return i;
        }
        return -1;
    }

    String m_name;
    String m_variables;
    String m_value;
}
