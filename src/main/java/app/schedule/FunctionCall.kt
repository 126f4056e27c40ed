/*
 * Describes a function call as a required name of up to 256 characters and an optional list of
 * KeyValueTableQuery parameters. Both are stored by the inherited setObject under the enum's keys.
 */
package app.schedule

import index.KeyValueTableQuery
import metadata.column.ColumnName
import metadata.column.ListColumn
import metadata.column.StringColumn

class FunctionCall: IndexRecord<FunctionCall>(arrayOf(
  StringColumn(Index.FunctionName, isRequired = true, patternRegex = null, charMin = 1, charMax = 256),
  ListColumn(Index.Parameter, isRequired = false, minSize = 0, maxSize = 20)
)) {

  override fun getKind(): Int = 24016

  private enum class Index(private val keyName: String): ColumnName {
    FunctionName("functionName"),
    Parameter("parameter");

    override fun keyName(): String = keyName
  }

  fun setFunctionName(functionName: String): FunctionCall {
    return setObject(Index.FunctionName.keyName(), functionName)
  }

  /**
   * The parameter column declares a size of 0 to 20 entries, so an empty list falls within its
   * limits.
   */
  fun setParameter(parameter: List<KeyValueTableQuery>): FunctionCall {
    return setObject(Index.Parameter.keyName(), parameter)
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }
}
