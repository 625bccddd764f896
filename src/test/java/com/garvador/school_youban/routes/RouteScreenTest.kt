package com.garvador.school_youban.routes

import com.garvador.school_youban.YBServerTest
import org.robolectric.annotation.Config

/** Screen tests reading texts and clicking list rows; tall enough that every row is laid out. */
@Config(qualifiers = "h2000dp")
abstract class RouteScreenTest : YBServerTest()
