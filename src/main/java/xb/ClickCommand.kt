package xb

fun interface ClickCommand {
    fun execute()
}
