/* CodeShaala sound kit: playSound(name) plays a short tone ("tap", "pop", "win", "lose", "beep"
   or any other name) for pages the AI builds. Speech goes through speechSynthesis. */
(function () {
  var ctx = null;
  var notes = { tap: 660, pop: 880, win: 1046, lose: 220, beep: 440 };
  window.playSound = function (name) {
    try {
      ctx = ctx || new (window.AudioContext || window.webkitAudioContext)();
      var o = ctx.createOscillator(), g = ctx.createGain(), t = ctx.currentTime;
      o.frequency.value = notes[name] || 520;
      g.gain.setValueAtTime(0.2, t);
      g.gain.exponentialRampToValueAtTime(0.001, t + 0.3);
      o.connect(g); g.connect(ctx.destination);
      o.start(t); o.stop(t + 0.3);
    } catch (e) {}
  };
})();
