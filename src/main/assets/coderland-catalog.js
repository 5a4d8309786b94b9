// Bundled snapshot of the CoderLand chapter catalog (https://catalog-host.example/app/coderland-catalog.js),
// shown when the catalog host can't be reached.
window.CODERLAND_CATALOG = {
  "grade05": [
    {"slug": "large-numbers", "title": "Large Numbers"},
    {"slug": "shapes-and-angles", "title": "Shapes and Angles"}
  ],
  "grade06": [
    {"slug": "knowing-our-numbers", "title": "Knowing Our Numbers"},
    {"slug": "whole-numbers", "title": "Whole Numbers"},
    {"slug": "integers", "title": "Integers"},
    {"slug": "fractions", "title": "Fractions"}
  ],
  "grade08": [
    {"slug": "rational-numbers", "title": "Rational Numbers"},
    {"slug": "linear-equations", "title": "Linear Equations"},
    {"slug": "squares-and-square-roots", "title": "Squares and Square Roots"}
  ]
};
