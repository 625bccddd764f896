package com.garvador.school_youban.main.home

/** One story unit ("SUID"), played as audio like a module's audio unit. */
class YBStoryPlayActivity : YBModuleUnitDetailAudioActivity() {
    override val idKey = "SUID"
}
