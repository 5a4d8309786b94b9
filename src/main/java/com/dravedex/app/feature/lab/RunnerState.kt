/*
 * Tracks the runner's lifecycle: Starting until Python is up, Ready between programs, Running
 * while a program executes, and Failed if startup fails.
 */
package com.dravedex.app.feature.lab

internal enum class RunnerState { Starting, Ready, Running, Failed }
