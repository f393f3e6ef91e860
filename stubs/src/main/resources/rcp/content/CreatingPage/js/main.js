// Stand-in for the host's page script: shows the page data (window.__INITIAL_PAGE_DATA__, then each
// applyPageData(data) call of the dialog, answered by the title "dataApplied"), switches tabs, and reports a
// card's click (title "selected:<id>" and studio_function_onCardSelect) and double-click
// (studio_function_onCardAction) to the dialog. Cards the dialog rendered carry their own handlers.
(function () {
  var pageData = window.__INITIAL_PAGE_DATA__ || [];
  var activeName = null;
  function activeGroup() {
    for (var i = 0; i < pageData.length; i++) {
      if (pageData[i].group === activeName) { return pageData[i]; }
    }
    for (var j = 0; j < pageData.length; j++) {
      if (pageData[j].showGroup) { return pageData[j]; }
    }
    return pageData[0];
  }
  function render() {
    var group = activeGroup();
    activeName = group ? group.group : null;
    document.getElementById('tabs').innerHTML = renderTabs(pageData, group);
    document.getElementById('content').innerHTML = renderCards(group);
  }
  function cardOf(event) {
    var el = event.target;
    while (el && !(el.classList && el.classList.contains('card'))) { el = el.parentNode; }
    return el && !el.hasAttribute('onclick') ? el : null;
  }
  window.applyPageData = function (data) {
    pageData = data || [];
    render();
    document.title = 'dataApplied';
  };
  document.getElementById('tabs').addEventListener('click', function (event) {
    var name = event.target.getAttribute && event.target.getAttribute('data-group');
    if (name !== null && name !== undefined) {
      activeName = name;
      render();
    }
  });
  var content = document.getElementById('content');
  content.addEventListener('click', function (event) {
    var card = cardOf(event);
    if (!card) { return; }
    var cards = document.querySelectorAll('.card');
    for (var i = 0; i < cards.length; i++) { cards[i].classList.remove('selected'); }
    card.classList.add('selected');
    var id = card.getAttribute('data-item-id');
    document.title = 'selected:' + id;
    try { studio_function_onCardSelect(JSON.stringify({ id: id })); } catch (e) { }
  });
  content.addEventListener('dblclick', function (event) {
    var card = cardOf(event);
    if (card) {
      try { studio_function_onCardAction(JSON.stringify({ id: card.getAttribute('data-item-id') })); } catch (e) { }
    }
  });
})();
