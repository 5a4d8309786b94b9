package com.dravedex.app.feature.lab

/** A sample program with its title, subtitle and optional stdin inputs. */
internal data class Example(val title: String, val subtitle: String, val code: String, val inputs: String = "")
