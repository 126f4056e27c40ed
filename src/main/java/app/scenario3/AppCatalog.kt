package app.scenario3

object AppCatalog {

    // 定数
    private val names: List<String>
    /**
     * Every MusicApp entry, in declaration order.
     */
    val apps: Array<MusicApp>

    init {
        val allScenarioValues = ScenarioName.values()

        // ScenarioName から scenario の情報を names リストに格納
        names = ArrayList<String>(allScenarioValues.size).apply {
            allScenarioValues.forEach { scenarioName ->
                this.add(scenarioName.value)
            }
        }

        // MusicApp から apps の情報を格納
        apps = MusicApp.values()
    }
}
