/* Stand-in for the debugger engine's Arm connection properties (not served): semihosting and vector catch. */
package com.belbelio.debug.core.interfaces.target.abstraction.arm;

import com.belbelio.debug.core.interfaces.properties.PropertyKey;

public final class ARMConnectionProperties
{
    public static final PropertyKey<Boolean> ENABLE_SEMI_HOSTING = new PropertyKey<>("semihosting.enabled");
    public static final PropertyKey<String> SEMIHOSTING_ARGS = new PropertyKey<>("semihosting.args");
    public static final PropertyKey<String> SEMIHOSTING_FILEBASE = new PropertyKey<>("semihosting.file_base");
    public static final PropertyKey<Long> TOP_OF_MEMORY = new PropertyKey<>("semihosting.top_of_memory");
    public static final PropertyKey<Object> STDIN = new PropertyKey<>("semihosting.stdin");
    public static final PropertyKey<Object> STDOUT = new PropertyKey<>("semihosting.stdout");
    public static final PropertyKey<Object> STDERR = new PropertyKey<>("semihosting.stderr");
    public static final PropertyKey<Boolean> STOP_ON_RESET = new PropertyKey<>("vector_catch.reset");
    public static final PropertyKey<Boolean> STOP_ON_UNDEF = new PropertyKey<>("vector_catch.undef");
    public static final PropertyKey<Boolean> STOP_ON_SVC = new PropertyKey<>("vector_catch.svc");
    public static final PropertyKey<Boolean> STOP_ON_PABT = new PropertyKey<>("vector_catch.pabt");
    public static final PropertyKey<Boolean> STOP_ON_DABT = new PropertyKey<>("vector_catch.dabt");
    public static final PropertyKey<Boolean> STOP_ON_IRQ = new PropertyKey<>("vector_catch.irq");
    public static final PropertyKey<Boolean> STOP_ON_FIQ = new PropertyKey<>("vector_catch.fiq");

    private ARMConnectionProperties()
    {
    }
}
