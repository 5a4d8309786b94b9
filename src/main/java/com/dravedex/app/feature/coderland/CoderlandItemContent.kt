/*
 * Renders one chapter row of a lazy list from the entry at the given index in items. It reads
 * progress through st to get a status, then builds the subtitle and row status from the trial lock
 * check and that status. It picks an accent by cycling through colors and hands ModuleRow a
 * remembered tap callback that calls open with the chapter's position and the chapter.
 */
package com.dravedex.app.feature.coderland

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.dravedex.app.core.data.TrialGate
import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.core.ui.premium.ModuleRow
import com.dravedex.app.core.ui.premium.RowStatus
import com.dravedex.app.core.ui.theme.CwAccent
import com.dravedex.app.feature.learn.CatalogChapter
import com.dravedex.app.feature.learn.ItemStatus
import com.dravedex.app.feature.learn.ProgressItem
import com.dravedex.app.feature.learn.conceptScoreText

public class CoderlandItemContent(
  internal val items: List<IndexedValue<CatalogChapter>>,
  internal val trial: Boolean,
  internal val grade: Int,
  internal val colors: List<CwAccent>,
  internal val open: (Int, CatalogChapter) -> Unit,
  internal val st: State<*>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  @Override
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    // Mark the scope and index as changed or unchanged so the row can be skipped
    var dirty: Int = changed
    if ((changed and 0x6) == 0) {
      dirty = changed or (if (composer.changed(scope)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // This uses the same skip rule as the chat rows: the row may be skipped only when dirty masked
    // with 0x93 equals 146.
    if (!composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
      composer.skipToGroupEnd()
      return
    }
    val entry: IndexedValue<CatalogChapter> = items.get(index)
    composer.startReplaceGroup(-1874998779)
    val rowIndex: Int = entry.component1()
    val chapter: CatalogChapter = entry.component2()
    // Locking uses the chapter's position carried in IndexedValue, which need not equal the lazy
    // list index.
    val locked: Boolean = TrialGate.chapterLocked(trial, rowIndex)
    val status: ItemStatus = `CoderlandGradeScreen$lambda$1`(st).progress.chapterStatus(grade,
        chapter.slug)
    val saved: ProgressItem? = `CoderlandGradeScreen$lambda$1`(st).progress.chapter(grade, chapter.slug)
    val sub: String
    // The lock check comes first, so a locked chapter shows the free-plan text even when progress
    // says Done. The score is appended after " · " only when conceptScoreText returns non-null.
    if (locked) {
      sub = "Locked on the free plan"
    } else if (status === ItemStatus.Done) {
      val score: String? = saved?.let { it.conceptScoreText() }
      sub = "Completed" + (if (score != null) " · " + score else "")
    } else if (status === ItemStatus.InProgress) {
      val score: String? = saved?.let { it.conceptScoreText() }
      sub = "In progress" + (if (score != null) " · " + score else "")
    } else {
      sub = "Interactive activities"
    }
    // Rows are numbered from 1, so rowIndex 0 is shown as 1.
    val num: Int = rowIndex + 1
    // This follows the same precedence as the subtitle: Locked beats any saved status, and any
    // status other than Done or InProgress maps to NotStarted.
    val rowStatus: RowStatus = if (locked) {
      RowStatus.Locked
    } else if (status === ItemStatus.Done) {
      RowStatus.Done
    } else if (status === ItemStatus.InProgress) {
      RowStatus.InProgress
    } else {
      RowStatus.NotStarted
    }
    // Accents repeat by position, so with 4 colors rowIndex 5 uses colors[1]. colors must be
    // non-empty, since rowIndex % 0 throws.
    val accent: CwAccent = colors.get(rowIndex % colors.size)
    // The tap lambda is rebuilt whenever open, rowIndex or the chapter instance changes, so the
    // stored callback reflects the current values.
    val invalid: Boolean = composer.changed(open) or composer.changed(rowIndex) or
        composer.changedInstance(chapter)
    var remembered: Any? = composer.rememberedValue()
    if (invalid || remembered === Composer.Empty) {
      remembered = { open.invoke(rowIndex, chapter) }
      composer.updateRememberedValue(remembered)
    }
    val onTap: () -> Unit = remembered as () -> Unit
    ModuleRow(num, chapter.title, sub, rowStatus, accent, Modifier.enterStagger(rowIndex), null, true,
        onTap, composer, 12582912, 64)
    composer.endReplaceGroup()
  }
}
