/*
 * Renders a constructor as its class name plus the parameter types in parentheses, for example
 * Foo(int, java.lang.String).
 */
package reflection

import java.lang.reflect.Constructor

object ReflectionUtil {
    fun describeConstructor(constructor: Constructor<*>): String =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.name }
}
