/*
 * One action to run, which the tag bindings attach to clicks.
 */
package actions

fun interface ClickCommand {
    fun execute()
}
