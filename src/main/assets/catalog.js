// Bundled snapshot of the CodeShaala lesson catalog (https://catalog-host.example/learn/catalog.js),
// shown when the catalog host can't be reached.
window.CODESHAALA_CATALOG = {
  "bands": [
    {"gradeLabel": "Grade 5", "band": "Grade 5 — Blocks to Python", "tag": "Builders", "icon": "🧱", "color": "#F59E0B",
     "focus": "From block coding to typing your first Python lines.",
     "weeks": [
       {"w": 1, "unit": "First steps", "topic": "Hello, Python", "objective": "Print messages on the screen"},
       {"w": 2, "unit": "First steps", "topic": "Numbers", "objective": "Add, subtract and multiply"},
       {"w": 3, "unit": "Repeat it", "topic": "Loops", "objective": "Repeat a step with for"}
     ]},
    {"gradeLabel": "Grade 6", "band": "Grade 6 — Python Basics", "tag": "Coders", "icon": "🐍", "color": "#3B82F6",
     "focus": "Variables, input and decisions with Python.",
     "weeks": [
       {"w": 1, "unit": "Getting started", "topic": "Meet Python", "objective": "Write and run your first print()"},
       {"w": 2, "unit": "Getting started", "topic": "Variables", "objective": "Store and change values"},
       {"w": 3, "unit": "Talking to the user", "topic": "Input and output", "objective": "Ask a question with input()"},
       {"w": 4, "unit": "Talking to the user", "topic": "Making decisions", "objective": "Choose with if and else"}
     ]},
    {"gradeLabel": "Grade 8", "band": "Grade 8 — Lists and Loops", "tag": "Coders", "icon": "📋", "color": "#10B981",
     "focus": "Working with many values at once.",
     "weeks": [
       {"w": 1, "unit": "Lists", "topic": "Lists", "objective": "Keep many values in one list"},
       {"w": 2, "unit": "Lists", "topic": "Loops over lists", "objective": "Visit every item with for"},
       {"w": 3, "unit": "Projects", "topic": "Scoreboard", "objective": "Sort and show the top scores"}
     ]}
  ]
};
